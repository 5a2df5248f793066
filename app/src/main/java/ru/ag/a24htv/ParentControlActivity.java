/*
 * Runs the parental-control settings screen: a switch for User.request_adult, a spinner that picks
 * one of four parental timer lengths, and a sliding panel where a four-digit PIN is typed twice.
 * The panel parentPinLayout starts pushed below the screen by translationY. showParentalDialog
 * slides it in and installs a TextWatcher, and hideParental, or a completed entry, slides it back
 * down. Across keystrokes the watcher keeps its progress in code_str and code_confirmation.
 * Request 0 stores a new PIN locally and sends it to the server, putting the old PIN back if the
 * call fails. Request 3 compares the entry with the stored PIN. All settings live in static User
 * fields and are written out with User.save.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.ParentalTimerAdapter;

public class ParentControlActivity extends AppCompatActivity implements HasBuyDialog {

    /**
     * code_str holds the first complete four-digit entry and code_confirmation the second. An
     * empty code_str means no entry is in progress, and both are emptied after a matching pair and
     * by hideParental.
     */
    String code_str = "";
    String code_confirmation = "";

    /**
     * Kept so that a later showParentalDialog call can remove the earlier watcher; otherwise each
     * call would add one more watcher reacting to the same text.
     */
    private TextWatcher pinWatcher;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    @InjectView(R.id.title)
    TextView mTitleTextView;

    @InjectView(R.id.search)
    ImageView mSearchWidget;

    @InjectView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;

    @InjectView(R.id.code)
    EditText code;

    @InjectView(R.id.switch18)
    Switch switch18;

    @InjectView(R.id.current_pin)
    TextView current_pin;

    @InjectView(R.id.parentalBlock)
    LinearLayout parentalBlock;

    @InjectView(R.id.spinnerTimer)
    MySpinner spinnerTimer;

    @InjectView(R.id.spinnerTimerContainer)
    FrameLayout spinnerTimerContainer;

    @InjectView(R.id.textView5)
    TextView password;

    @InjectView(R.id.parentalText)
    TextView passwordText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_control);
        ButterKnife.inject(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // From API 28 the window draws under the system bars, so the toolbar is made taller by the
        // status bar height and its content is padded down by the same amount. For example, a 168
        // px toolbar and a 72 px status bar give 240 px with 72 px of top padding. parentalBlock
        // gets the status bar height plus Garbage.status_padding on top and the nav bar height at
        // the bottom.
        if(Build.VERSION.SDK_INT >= 28){
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int toolbar_height = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height = toolbar_height + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(lp);

            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            parentalBlock.setPadding(0, Application24htv.getStatusbarHeight(this) + Garbage.status_padding, 0, Application24htv.getNavbarHeight(this));
        }

        // customToolbar is hidden while the toolbar becomes the action bar and is made visible
        // again a few lines below.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        // The default title is turned off because mTitleTextView inside the custom toolbar shows
        // it.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Tablets may rotate freely, while phones are held in portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.GONE);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        current_pin.setTypeface(Garbage.fontRegular);
        switch18.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView19)).setTypeface(Garbage.fontRegular);


        // getRealSize includes the system bars, so moving the panel down by the full height places
        // it just off screen. On API 28+ the bar heights are added as well, for example 2280 + 126
        // + 72 = 2478 px.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        if(Build.VERSION.SDK_INT >= 28)
            parentPinLayout.setTranslationY(screenSize.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        else parentPinLayout.setTranslationY(screenSize.y);
        // These values are set before the listener is attached, so filling in the screen does not
        // call User.save.
        switch18.setChecked(User.request_adult);
        current_pin.setText(User.parent_control_pin);
        mTitleTextView.setText(getString(R.string.parental_control));
        switch18.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is saved as soon as the switch changes. Setting it again below with an
                // unchanged value does not fire this listener.
                User.request_adult = switch18.isChecked();
                User.save(ParentControlActivity.this);
            }
        });

        switch18.setChecked(User.request_adult);
        current_pin.setText(User.parent_control_pin);

        // The label order must match both the minute list used for the selection and the position
        // switch in onItemSelected: index 0 is 15 min, 1 is 30, 2 is 60, 3 is 8 h.
        ArrayList<String> timers = new ArrayList<>();
        timers.add("15 "+getString(R.string.minutes));
        timers.add("30 "+getString(R.string.minutes));
        timers.add("1 "+getString(R.string.hour));
        timers.add("8 "+getString(R.string.hours));


        // The stored timer is in milliseconds, and dividing by 60000 gives minutes for the lookup:
        // 1800000 / 60000 = 30, which is index 1.
        spinnerTimer.setAdapter(new ParentalTimerAdapter(this, timers));
        // The timer in force is selected, so the selection the spinner reports once laid out
        // leaves it as it was.
        spinnerTimer.setSelection(Arrays.asList(15, 30, 60, 480).indexOf((int) (User.parent_control_timer / 60000)));
        spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("ITEM", String.valueOf(position));
                // Each position becomes milliseconds, for example 1000*60*60*8 = 28,800,000, which
                // fits in an int. Any other position leaves the timer unchanged, but the values
                // are still saved and the container is still hidden.
                switch (position){
                    case 0: User.setParentalTimer(1000*60*15); break;
                    case 1: User.setParentalTimer(1000*60*30); break;
                    case 2: User.setParentalTimer(1000*60*60); break;
                    case 3: User.setParentalTimer(1000*60*60*8); break;
                }
                if(adapterView == null)spinnerTimerContainer.setVisibility(View.GONE);
                User.save(ParentControlActivity.this);
                spinnerTimerContainer.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e("ITEM", "NOTHING");
                spinnerTimerContainer.setVisibility(View.GONE);
            }
        });

        // A tap on the container outside the spinner closes it without changing the timer.
        spinnerTimerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerTimerContainer.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, by closing the screen. Other items return false so the
        // system can handle them.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }


        }
        return false;
    }

    /**
     * These HasBuyDialog callbacks, like the UserProfile overload below, do nothing on this
     * screen; only the int overload shows the PIN panel.
     */
    @Override
    public void showDialog(final ArrayList<Packet> packets, final String channel_name) {
    }

    @Override
    public void showParentalDialog(final Channel channel) {

    }

    @Override
    public void showParentalDialog(final Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(final Program.Episode program_episode) {

    }

    /**
     * request 0 sets a new PIN and request 3 checks the entry against the stored PIN. With any
     * other value, a matched pair is cleared and nothing else happens.
     */
    @Override
    public void showParentalDialog(final int request) {
        passwordText.setText(getString(R.string.input_parent_control_pin));
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        // The height is captured now and used to slide the panel back down once an entry
        // completes.
        final float height= screenSize.y;

        parentPinLayout.animate().translationY(0);
        // A tap on the panel outside the field only hides the keyboard.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
            }
        });
        if (pinWatcher != null) code.removeTextChangedListener(pinWatcher);
        pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // first complete entry stores the pin, the second one confirms it
                if(code.getText().length() == 4){
                    // For example, typing 1234 stores it in code_str, clears the field and asks
                    // for confirmation. Typing 1234 again matches and goes on to the request. A
                    // different second entry matches neither branch and leaves both strings and
                    // the field text in place until hideParental clears them.
                    if(code_str.length() == 0){
                        code_str = code.getText().toString();
                    } else {
                        code_confirmation = code.getText().toString();
                    }
                    if(code_str.length() > 0 && code_confirmation.length() == 0){
                        // Clearing the field calls afterTextChanged again with length 0, which is
                        // ignored.
                        code.setText("");
                        passwordText.setText(getString(R.string.confirm_password));
                    } else if(code_str.length() > 0 && code_str.equals(code_confirmation)) {
                        // The pair is reset before acting, but the field still holds the confirmed
                        // digits, which the cases below read.
                        code_str = "";
                        code_confirmation = "";
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        switch (request){
                            case 0:
                                // The old PIN is captured as final so the failure callback can
                                // restore it.
                                final String previous_pin = User.parent_control_pin;
                                User.parent_control_pin = code.getText().toString();
                                JSONObject res = new JSONObject();
                                try {
                                    res.put("pincode",  User.parent_control_pin);
                                    Api24htv api = Api24htv.getInstance(ParentControlActivity.this);
                                    // On success the activity is recreated so the screen reads the
                                    // updated User values. On failure the old PIN is restored,
                                    // saved and shown again, and an error toast appears.
                                    api.patchUserSelf(res, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object data2) {
                                            recreate();
                                        }
                                    }, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object data2) {
                                            User.parent_control_pin = previous_pin;
                                            User.save(ParentControlActivity.this);
                                            current_pin.setText(User.parent_control_pin);
                                            Toast.makeText(ParentControlActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A JSON failure is only printed, and the new PIN is still
                                    // kept and saved locally below.
                                    e.printStackTrace();
                                }

                                // Saved locally now; if the server rejects it, the previous PIN is restored.
                                User.save(ParentControlActivity.this);
                                code.setText("");
                                parentPinLayout.animate().translationY(height);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                break;
                            case 3:
                                // A match authorizes parental access through
                                // User.parentalAuthorize and recreates the screen. A mismatch just
                                // closes the panel without a message.
                                if(User.parent_control_pin.equals(code.getText().toString())){
                                    parentPinLayout.animate().translationY(height);
                                    User.parentalAuthorize();
                                    code.setText("");
                                    code.clearFocus();
                                    imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                    recreate();
                                } else {
                                    parentPinLayout.animate().translationY(height);
                                    code.setText("");
                                    code.clearFocus();
                                    imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                }
                                break;
                        }
                    }
                }
            }
        };
        code.addTextChangedListener(pinWatcher);
        code.requestFocus();
        InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested for the field so the user can type the PIN at once.
        imm.showSoftInput(code, InputMethodManager. SHOW_IMPLICIT );
    }

    @Override
    public void showParentalDialog(UserProfile up){}


    /**
     * Bound to cancelDialog by the injector. It slides the panel off screen and empties both the
     * field and the entry pair, so the next opening starts again with a first entry.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental(){
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        float height = screenSize.y;
        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        code.setText("");
        code.clearFocus();
        code_str = "";
        code_confirmation = "";
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Bound to currentPinLayout by the injector. It opens the panel in set-new-PIN mode, request
     * 0.
     */
    @OnClick(R.id.currentPinLayout)
    public void editPin(){

        findViewById(R.id.parentPinLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.code).requestFocus();
        showParentalDialog(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode. A result of 1 is passed on to this
        // screen's caller and the screen closes, and other results are ignored.
        switch (resultCode){
            case 1:
                setResult(1);
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv)this.getApplication()).setCurrentActivity(this);

        // If no profile is loaded, User.recoverProtocol is started, and its callback does nothing
        // on this screen.
        if(User.current_profile == null){
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object data, Object success) {
                }
            });
        }
    }
}
