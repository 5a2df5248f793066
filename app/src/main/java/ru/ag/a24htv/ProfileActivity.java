/*
 * Lets the user pick a viewing profile or add one from presets, then opens MainActivity for the
 * chosen profile. onCreate sizes the views, fills two lists from the API and wires their clicks.
 * The user-profile list and the preset list share the screen, one visible at a time, and
 * isScrolled records that the preset list is showing so Back can return to the profiles. Profiles
 * whose role needs adult confirmation go through a PIN overlay that slides up from below the
 * screen and back down. profileClicked is shared by both selection paths to keep a single profile
 * request in flight, and results from MainActivity decide whether this screen closes too.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Profile;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.ProfileAdapter;
import ru.ag.a24htv.DataAdapters.UserProfileAdapter;

public class ProfileActivity extends AppCompatActivity implements HasBuyDialog {

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.profileList)
    ListView profileList;
    @InjectView(R.id.profilePresetList)
    ListView profilePresetList;
    @InjectView(R.id.profileListContainer)
    public FrameLayout profileListContainer;
    @InjectView(R.id.profileListPresetContainer)
    public FrameLayout profileListPresetContainer;
    @InjectView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @InjectView(R.id.code)
    EditText code;
    @InjectView(R.id.scrollContainer)
    RelativeLayout scrollContainer;

    /**
     * True while the preset list is shown in place of the profile list; set by tapping the
     * new-profile entry and cleared by Back.
     */
    public boolean isScrolled = false;
    /**
     * Each flag is set once its list's response has been parsed; clearPresets needs both lists
     * filled, and the two responses can be handled in either order.
     */
    private boolean profilesLoaded = false;
    private boolean presetsLoaded = false;
    /**
     * Stops a second getUserProfile request from being sent while one is pending; both its success
     * and error callbacks clear it.
     */
    private boolean profileClicked = false;
    /**
     * The watcher currently attached to code, kept so the next showParentalDialog can detach it
     * first.
     */
    private TextWatcher pinWatcher;

    /**
     * Height given to both list containers: the display height minus 70 density-independent
     * pixels.
     */
    private int height;
    private ArrayList<UserProfile> profiles;
    UserProfileAdapter adapter;
    private ArrayList<Profile> profilePresets;
    ProfileAdapter presetsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.inject(this);

        Log.e("PROFILERESULT", "ONCREATE");

        title.setVisibility(View.INVISIBLE);

        // Pixels per density-independent pixel, used below to turn 70 dp into pixels for the list
        // height.
        float scale = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // From Android P on, the window is laid out without limits, so content extends under the
        // status bar. The title is made taller by the status bar height and padded down by the
        // same amount so its text stays clear, and the PIN overlay gets the same top padding. For
        // example, a 56 px title with a 72 px status bar becomes 128 px tall with 72 px of top
        // padding.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            Window window = getWindow();

            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));

            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int tbheight = (findViewById(R.id.title)).getLayoutParams().height;
            ViewGroup.LayoutParams lp = findViewById(R.id.title).getLayoutParams();
            lp.height = tbheight + Application24htv.getStatusbarHeight(this);
            findViewById(R.id.title).setLayoutParams(lp);
            findViewById(R.id.title).setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            findViewById(R.id.parentPinLayout).setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
        }

        // Tablets may rotate freely; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        title.setTypeface(Garbage.fontSemibold);

        final Api24htv api = Api24htv.getInstance(this);

        // One of the two callbacks handed to User.loadProfile: it goes straight to MainActivity,
        // whose result comes back through onActivityResult.
        final APICallback startMain = new APICallback() {
            @Override
            public void callback(Object data, Object extra) {
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivityForResult(intent, 0);
            }
        };

        // The other callback: empty both lists, then request user profiles and presets.
        final APICallback loadProfile = new APICallback() {
            @Override
            public void callback(Object data, Object extra) {
                if (profiles != null && profiles.size() != 0) profiles.clear();
                if (profilePresets != null && profilePresets.size() != 0) profilePresets.clear();
                api.getUserProfiles(new APICallback() {
                    @Override
                    public void callback(Object data, Object extra) {
                        try {
                            // The response is parsed as a JSON array of profile objects; a parse
                            // failure is only logged, and profilesLoaded stays false.
                            JSONArray res = new JSONArray(data.toString());
                            for (int i=0; i<res.length(); i++) {
                                profiles.add(new UserProfile(res.getJSONObject(i)));
                            }
                            profilesLoaded = true;
                            profileListContainer.setVisibility(View.VISIBLE);
                            title.setVisibility(View.VISIBLE);

                            // trailing empty entry acts as the "new profile" item
                            profiles.add(new UserProfile());

                            // clearPresets runs from whichever of the two responses is handled
                            // last, since it needs both lists.
                            if (profilesLoaded && presetsLoaded) clearPresets();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object extra) {
                        // Failing to fetch user profiles counts as lost authorization: the flag is
                        // dropped and this screen closes.
                        User.isAuthorized = false;
                        finish();
                    }
                });
                // Presets are requested right after the profiles; an error here is ignored and
                // leaves the preset list empty.
                api.getProfilePresets(new APICallback() {
                    @Override
                    public void callback(Object data, Object extra) {
                        try {
                            JSONArray res = new JSONArray(data.toString());
                            for (int i=0; i<res.length(); i++) {
                                Profile tmp = new Profile(res.getJSONObject(i));
                                profilePresets.add(tmp);
                            }
                            presetsLoaded = true;
                            if (profilesLoaded && presetsLoaded) clearPresets();
                            presetsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object extra) {

                    }
                });
            }
        };
        User.loadProfile(this, startMain, loadProfile);


        // The PIN overlay starts hidden just below the visible area. It is translated down by the
        // display height, plus the navigation and status bar heights on Android P and later, where
        // the window extends under those bars.
        Point sz = new Point();
        getWindowManager().getDefaultDisplay().getSize(sz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(sz.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        }
        else {
            parentPinLayout.setTranslationY(sz.y);
        }
        parentPinLayout.setVisibility(View.INVISIBLE);
        // Example: a 1920 px tall display at density 3 gives 1920 - 210 = 1710 px for each list
        // container.
        height = (int) (sz.y - 70*scale);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profileListContainer.getLayoutParams();
        lp.height = height;
        profileListContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) profileListPresetContainer.getLayoutParams();
        lp2.height = height;
        profileListPresetContainer.setLayoutParams(lp2);

        // The screen opens on the profile list; the preset list stays GONE until the new-profile
        // entry is tapped.
        profileListContainer.setVisibility(View.VISIBLE);
        profileListPresetContainer.setVisibility(View.GONE);
        title.setText(getString(R.string.chose_profile));

        profiles = new ArrayList<>();
        adapter = new UserProfileAdapter(this,  R.layout.profile_item, profiles);
        profileList.setAdapter(adapter);

        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                final UserProfile profile = profiles.get(i);
                // An entry with a non-empty id is a real profile; any other entry switches to the
                // preset list.
                if (!profile.id.equals("")) {
                    Log.e("PROFILE!", String.valueOf(profile.profile.id));
                    Log.e("PROFILE!", profile.profile.role);
                    // Adult and private profiles need the parental PIN while User.request_adult is
                    // set; every other case selects the profile at once.
                    if (!((profile.profile.role.equals("adult") ||
                            profile.profile.role.equals("private")) && User.request_adult)){
                        // The selection is stored and saved before the request is sent, whatever
                        // the request's outcome.
                        User.current_profile = profile;
                        User.saveProfile(ProfileActivity.this);
                        // While a request is pending, further taps still change the saved profile
                        // but send nothing; the flag is set right after the call and cleared in
                        // either callback.
                        if (!profileClicked) {
                            Log.e("PROFILES", "REQUEST");
                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object data, Object extra) {
                                    Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                                    startActivityForResult(intent, 0);
                                    profileClicked = false;
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object extra) {
                                    profileClicked = false;
                                }
                            });
                            profileClicked = true;
                        }
                    } else {
                        showParentalDialog(profile);
                    }

                } else {
                    Log.e("PROFILES", "NEW PROFILE");
                    // Back now returns to the profile list instead of closing the screen.
                    isScrolled = true;
                    profileListContainer.setVisibility(View.GONE);
                    profileListPresetContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        profilePresets = new ArrayList<>();
        presetsAdapter = new ProfileAdapter(this, R.layout.profile_item, profilePresets);
        profilePresetList.setAdapter(presetsAdapter);

        profilePresetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a preset creates a user profile from it by posting its id. On success
                // the activity is recreated so both lists load afresh; on failure nothing happens.
                final Profile profile = profilePresets.get(i);
                JSONObject profileJson = new JSONObject();
                try {
                    profileJson.put("profile_id", profile.id);
                    api.postUserProfile(profileJson, new APICallback() {
                        @Override
                        public void callback(Object data, Object extra) {
                            Log.e("PROFILERESULT", "recreate");
                            recreate();
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object extra) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Repositions the PIN overlay after a configuration change such as rotation, using the real
     * display size so it sits below the new screen height. The translation is applied whether or
     * not the overlay is showing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfiguration", String.valueOf("CONFIG"));
        Point sz = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(sz.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        }
        else {
            parentPinLayout.setTranslationY(sz.y);
        }
    }

    /**
     * Refreshes the signed-in user's details each time the screen resumes and stores them through
     * User.save.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) this.getApplication()).setCurrentActivity(this);
        Api24htv api = Api24htv.getInstance(this);
        api.getUserSelf(new APICallback() {
            @Override
            public void callback(Object data, Object extra) {
                try {
                    JSONObject res = new JSONObject(data.toString());
                    // id and parental_code are read with getInt and getString, which throw when
                    // the key is absent, so a response missing either skips User.save. phone,
                    // username and login are optional and overwrite stored values only when
                    // present and not null.
                    User.id = res.getInt("id");
                    if (res.has("phone") && !res.isNull("phone")) {
                        User.phone = res.getString("phone");
                    }
                    if (res.has("username") && !res.isNull("username")) {
                        User.name = res.getString("username");
                    }
                    if (res.has("login") && !res.isNull("login")) {
                        User.login = res.getString("login");
                    }
                    // This is the value the PIN overlay compares typed codes against.
                    User.parent_control_pin = res.getString("parental_code");
                    User.save(ProfileActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object extra) {

            }
        });
    }

    // drops presets the user already has a profile for
    private void clearPresets() {
        // Matching is by name: a preset is dropped when a user profile's preset has the same name.
        // The nested loops make one comparison for each pair of profile and preset.
        for (int i=0; i<profiles.size(); i++) {
            for (int j=0; j<profilePresets.size(); j++) {
                if (profiles.get(i).profile.name.equals(profilePresets.get(j).name)) {
                    profilePresets.remove(j);
                }
            }
        }
        presetsAdapter.notifyDataSetChanged();
    }

    /**
     * Back is consumed here and never passed to the superclass. From the preset list it returns to
     * the profile list; otherwise the screen finishes with RESULT_CANCELED. Other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue=true;
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isScrolled) {
                    isScrolled = false;
                    profileListContainer.setVisibility(View.VISIBLE);
                    profileListPresetContainer.setVisibility(View.GONE);
                    Log.e("ANIMATION", "START");
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                returnValue= super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * Called when MainActivity returns. A result of RESULT_CANCELED or 1 is handed on to this
     * activity's caller, and this screen closes too; any other code, such as RESULT_OK, leaves the
     * profile picker open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULT", "PROFILE ACTIVITY "+String.valueOf(resultCode));
        if (resultCode == RESULT_CANCELED || resultCode==1) {
            setResult(resultCode);
            Log.e("PROFILERESULT", "FINISH");
            finish();
        }
    }

    /**
     * Required by HasBuyDialog but left empty, as are the next four overloads; only the
     * UserProfile variant below does anything on this screen.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String channel_name) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(int request) {

    }

    /**
     * Slides the PIN overlay up and waits for a four-digit code. A correct code selects the
     * profile just as a direct tap would; a wrong one shows an alert, and the overlay slides away
     * once that alert is confirmed. The distance for sliding back down is the real display height
     * captured here.
     */
    @Override
    public void showParentalDialog(final UserProfile profile) {
        Point sz = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sz);
        final float height = sz.y;
        parentPinLayout.setVisibility(View.VISIBLE);
        parentPinLayout.animate().translationY(0);
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the list beneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Detaching the previous watcher keeps exactly one attached; otherwise each opening would
        // add another watcher bound to its own profile, and a fourth digit would run every one of
        // them.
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
                // The check runs only at exactly four characters. The setText("") calls below
                // re-enter this method with length 0 and so do nothing.
                if (code.length()==4) {
                    // A plain string comparison with the PIN stored by onResume.
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                parentPinLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        // Same selection path as a direct tap, including the profileClicked guard.
                        User.current_profile = profile;
                        User.saveProfile(ProfileActivity.this);
                        final Api24htv api = Api24htv.getInstance(ProfileActivity.this);
                        if (!profileClicked) {
                            Log.e("PROFILES", "REQUEST");
                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object data, Object extra) {
                                    Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                                    startActivityForResult(intent, 0);
                                    profileClicked = false;
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object extra) {
                                    profileClicked = false;
                                }
                            });
                            profileClicked = true;
                        }
                        // Clearing the field readies it for the next opening, and the keyboard is
                        // hidden.
                        code.setText("");
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    } else {
                        code.setText("");
                        code.clearFocus();
                        // On a wrong code the overlay stays up until the alert's button is tapped,
                        // and only then slides away.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                        builder.setTitle(getString(R.string.wrong_password)).setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        parentPinLayout.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                }
            }
        };
        // The watcher is attached before focusing and asking for the keyboard, so the first typed
        // digit is already observed.
        code.addTextChangedListener(pinWatcher);
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Handles the cancel button, wired by the injector. It slides the overlay down by the real
     * display height and hides it when the animation ends. The code is cleared and the keyboard
     * hidden at once, while the overlay is still moving.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point sz = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sz);
        final float height = sz.y;
        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parentPinLayout.setVisibility(View.INVISIBLE);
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
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }
}
