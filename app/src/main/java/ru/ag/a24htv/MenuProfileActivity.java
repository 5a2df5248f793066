/*
 * Lets the user pick a viewing profile from a list fetched from the server, or add one by choosing
 * a preset. onResume restores user state when no profile is current, then loadData requests both
 * lists; once both have arrived, clearPresets drops presets whose name matches an existing
 * profile. Picking an existing profile saves it as current, requests it and finishes with result
 * 111; an entry with an empty id swaps to the preset list, and picking a preset posts it and
 * recreates the activity. showParentalDialog slides up a PIN panel that guards a profile, and the
 * back key leaves the preset list before closing the screen.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

/**
 * Of the HasBuyDialog callbacks, only the UserProfile variant of showParentalDialog does any work
 * on this screen.
 */
public class MenuProfileActivity extends AppCompatActivity implements HasBuyDialog {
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
    @InjectView(R.id.scrollContainer)
    RelativeLayout scrollContainer;

    @InjectView(R.id.code)
    EditText code;

    UserProfileAdapter adapter;
    ProfileAdapter presetsAdapter;

    /**
     * True while the preset list is showing; onKeyDown reads it so back returns to the profile
     * list instead of closing.
     */
    public boolean isScrolled = false;
    /**
     * Height given to both list containers in onCreate: display height less 70dp.
     */
    private int height;

    /**
     * Backing lists shared with the two adapters; they are filled and emptied in place and the
     * adapters notified, and are assigned only in onCreate, so the adapters keep seeing them.
     */
    private ArrayList<UserProfile> profiles;
    private ArrayList<Profile> profilePresets;

    /**
     * Set by the two load callbacks; clearPresets runs only once both are true. Nothing here sets
     * them back to false.
     */
    private boolean profilesLoaded = false;
    private boolean presetsLoaded = false;

    /**
     * Set after a correct PIN sends the profile request; nothing in this class clears it, so it
     * holds until the activity is recreated.
     */
    private boolean profileClicked = false;
    /**
     * The PIN field's current watcher, kept so showParentalDialog can remove it before adding a
     * new one.
     */
    private TextWatcher pinWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Must follow setContentView so the views can be found; every @InjectView field is null
        // until this call.
        ButterKnife.inject(this);

        // Pixels per dp, used below to turn 7dp and 70dp into pixels.
        float density = getResources().getDisplayMetrics().density;

        // change status and nav bar colors
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window wind = getWindow();
            wind.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            wind.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // On Android 9 and later the window is laid out under the system bars, so the title bar
        // grows by the status bar height and the title and PIN panel are padded down by it to keep
        // their content below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window wind = getWindow();
            wind.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            wind.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);



            int tbheight = findViewById(R.id.title).getLayoutParams().height;
            ViewGroup.LayoutParams params = findViewById(R.id.title).getLayoutParams();
            // For example, a 56px title with a 24px status bar becomes 80px tall with 24px of top
            // padding.
            params.height = tbheight + Application24htv.getStatusbarHeight(this);
            findViewById(R.id.title).setLayoutParams(params);

            findViewById(R.id.title).setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            findViewById(R.id.parentPinLayout).setPadding((int)(7f * density), Application24htv.getStatusbarHeight(this), (int)(7f * density), 0);
        }

        // Tablets may rotate freely; phones are held in portrait.
        if(getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        title.setTypeface(Garbage.fontSemibold);

        profileListContainer.setVisibility(View.VISIBLE);

        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(realSize);

        // The PIN panel starts one display height below its place, off screen; on Android 9 and
        // later the window extends under both bars, so their heights are added to keep it hidden.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(realSize.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(realSize.y);
        }

        // For example, a 1920px display at density 2 gives 1920 - 140 = 1780px for each list
        // container.
        height = (int) (realSize.y - 70f * density);

        RelativeLayout.LayoutParams listContainderParams = (RelativeLayout.LayoutParams) profileListContainer.getLayoutParams();
        listContainderParams .height = height;
        profileListContainer.setLayoutParams(listContainderParams);

        RelativeLayout.LayoutParams listPresetsContainderParams = (RelativeLayout.LayoutParams) profileListPresetContainer.getLayoutParams();
        listPresetsContainderParams.height = height;
        profileListPresetContainer.setLayoutParams(listPresetsContainderParams);


        profileListContainer.setVisibility(View.VISIBLE);
        profileListPresetContainer.setVisibility(View.GONE);

        title.setText(getString(R.string.chose_profile));

        profiles = new ArrayList<>();
        adapter = new UserProfileAdapter(this, R.layout.profile_item, profiles);
        profileList.setAdapter(adapter);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into profiles, which matches the row shown because
                // the adapter wraps the same list.
                UserProfile profile = profiles.get(i);

                final Api24htv api = Api24htv.getInstance(MenuProfileActivity.this);

                // A non-empty id selects an existing profile; an empty id is treated as the
                // add-profile entry and swaps to the preset list.
                if (!profile.id.equals("")) {
                    Log.e("PROFILES", profile.id);

                    // The choice is stored and saved before the request, so it stays set even if
                    // the request fails and the screen stays open.
                    User.current_profile = profile;
                    User.saveProfile(MenuProfileActivity.this);

                    api.getUserProfile(profile.id, new APICallback() {
                        @Override
                        public void callback(Object data, Object param) {
                            // set result to parent activity
                            setResult(111);

                            finish();
                        }
                    }, new APICallback() {
                        // A failed request leaves the screen open with no message.
                        @Override
                        public void callback(Object data, Object param) {

                        }
                    });
                } else {
                    Log.e("PROFILES", "NEW PROFILE");

                    // Marks the preset view as showing so the back key returns to the profile
                    // list.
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
                Profile profile = profilePresets.get(i);

                // The request body carries only the chosen preset's id, under profile_id.
                JSONObject profileJson = new JSONObject();
                try {
                    final Api24htv api = Api24htv.getInstance(MenuProfileActivity.this);

                    profileJson.put("profile_id", profile.id);

                    api.postUserProfile(profileJson, new APICallback() {
                        @Override
                        public void callback(Object data, Object param) {
                            // recreate rebuilds the activity, so onCreate shows the profile list
                            // again and onResume reloads both lists, now with the new profile.
                            MenuProfileActivity.this.recreate();
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object param) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        profileListContainer.setVisibility(View.VISIBLE);
        profileListPresetContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        boolean isProceeded = true;

        Log.e("key down", String.valueOf(code) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));

        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Back from the preset list returns to the profile list; back from the profile
                // list closes the activity.
                if (isScrolled) {
                    isScrolled = false;

                    profileListContainer.setVisibility(View.VISIBLE);
                    profileListPresetContainer.setVisibility(View.GONE);

                    Log.e("ANIMATION", "START");

                } else {
                    finish();
                }
                break;
            default:
                isProceeded = super.onKeyDown(code, event);
                break;
        }
        // Back is always reported as handled, so the default back handling never runs; other keys
        // go to the superclass.
        return isProceeded;
    }

    /**
     * Removes each preset whose name equals, ignoring case, the name inside some listed profile's
     * profile, so only presets not yet added are offered, then refreshes the preset list.
     */
    private void clearPresets() {
        for(int i = 0; i < profiles.size(); i++) {
            for(int j = 0; j < profilePresets.size(); j++) {
                if (profiles.get(i).profile.name.toLowerCase().equals(profilePresets.get(j).name.toLowerCase())) {
                    profilePresets.remove(j);
                    // The next preset has shifted into slot j, so j steps back to check it: with
                    // presets [A, B, C] and a profile named b, B is removed at j = 1, C moves to
                    // 1, j becomes 0 and the loop's increment checks C at 1.
                    j--;
                }
            }
        }

        presetsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDialog(ArrayList<Packet> packets, String title) {
        // do nothing
    }

    /**
     * These callbacks take no action on this screen.
     */
    @Override
    public void showParentalDialog(final Channel channel) {

    }

    @Override
    public void showParentalDialog(final Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(final Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(int mode) {

    }

    /**
     * Slides the PIN panel into view and, once the right four-character PIN is typed, makes the
     * given profile current and requests it.
     */
    @Override
    public void showParentalDialog(final UserProfile profile) {
        // set parental pin layout to center_screen
        Point coord = new Point();
        // height is the full real display height, the off-screen target used to slide the panel
        // back down.
        getWindowManager().getDefaultDisplay().getRealSize(coord);

        float height = coord.y;

        // Translation 0 puts the panel at its laid-out place; onCreate or a later slide-out had
        // pushed it below the screen.
        parentPinLayout.animate().translationY(0f);

        // The empty listener makes the panel consume taps, so they don't reach the lists beneath
        // it.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing - just to catch clicks
            }
        });

        // Removing the old watcher keeps a single watcher on the field; otherwise each call would
        // add another, and older ones would still act for profiles chosen earlier.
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
                // The check runs on each text change once the field holds exactly 4 characters.
                if (code.length() == 4) {
                    // Compares the whole typed text with the stored parental PIN.
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        // Slides the panel back below the screen; every listener method is empty.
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
                        // The profile is made current and saved even when profileClicked blocks a
                        // second request.
                        User.current_profile = profile;
                        User.saveProfile(MenuProfileActivity.this);
                        final Api24htv api = Api24htv.getInstance(MenuProfileActivity.this);

                        // profileClicked makes sure the profile request is sent only once, even if
                        // a correct PIN is entered again.
                        if (!profileClicked) {
                            User.current_profile = profile;
                            User.saveProfile(MenuProfileActivity.this);

                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object data, Object param) {
                                    setResult(111);
                                    finish();
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object param) {

                                }
                            });

                            profileClicked = true;
                        }

                        // clear code preview
                        code.setText("");
                        // Clearing the text runs afterTextChanged again, but at length 0 no check
                        // is made.
                        code.clearFocus();

                        // hide keyboard
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    } else {
                        // After a wrong PIN the field is emptied, so the user can retype; the
                        // clear re-enters this watcher at length 0 and skips the check.
                        code.setText("");
                        code.clearFocus();

                        // The panel stays up behind the alert; pressing OK slides it away.
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(MenuProfileActivity.this);
                        errorDialog.setTitle(getString(R.string.wrong_password))
                                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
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
                                    }
                                });
                        AlertDialog dialog = errorDialog.create();
                        dialog.show();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                }
            }
        };
        code.addTextChangedListener(pinWatcher);

        // Focuses the field and asks for the soft keyboard so the PIN can be typed at once; with
        // SHOW_IMPLICIT the system may decline to show it.
        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on a cancelDialog click: slides the PIN panel below the real display height, empties
     * the field and hides the keyboard, leaving the current profile unchanged.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point coord = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(coord);

        float height = coord.y;

        // set popup form to down of the screen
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

        // clear code preview
        code.setText("");
        code.clearFocus();

        // hide keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int req, int code, Intent data) {
        // code here is the result code, not the PIN field. Result 1 from a started activity is
        // passed on to this activity's caller and the screen closes; other results are ignored.
        if (code == 1) {
            setResult(code);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // check if not recovered run recoverProtocol
        // else run loadData
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object data, Object param) {
                    // The lists are requested only after recovery reports back.
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Empties both lists and requests them again; the two requests run on their own, and
     * clearPresets waits for both flags.
     */
    private void loadData() {
        final Api24htv api = Api24htv.getInstance(this);

        if (profiles.size() != 0) {
            profiles.clear();
        }
        if (profilePresets.size() != 0) {
            profilePresets.clear();
        }

        api.getUserProfiles(new APICallback() {
            @Override
            public void callback(Object data, Object param) {
                try {
                    // data is parsed as a JSON array of profile objects; a parse error keeps
                    // entries added so far and leaves profilesLoaded unset.
                    JSONArray res = new JSONArray(data.toString());

                    for (int i = 0; i < res.length(); i++) {
                        profiles.add(new UserProfile(res.getJSONObject(i)));
                    }

                    profilesLoaded = true;

                    // An extra default-constructed entry goes after the fetched profiles, so it is
                    // always last in the list.
                    profiles.add(new UserProfile());

                    adapter.notifyDataSetChanged();

                    if (profilesLoaded && presetsLoaded) {
                        // clear presets from profiles
                        clearPresets();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object param) {
                // Failing to fetch profiles marks the user as not authorized and closes the
                // screen.
                User.isAuthorized = false;
                finish();
            }
        });

        api.getProfilePresets(new APICallback() {
            @Override
            public void callback(Object data, Object param) {
                try {
                    JSONArray res = new JSONArray(data.toString());

                    for (int i = 0; i < res.length(); i++) {
                        profilePresets.add(new Profile(res.getJSONObject(i)));
                    }

                    presetsAdapter.notifyDataSetChanged();

                    presetsLoaded = true;

                    if (profilesLoaded && presetsLoaded) {
                        // clear presets from profiles
                        clearPresets();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            // A failed preset request is ignored and presetsLoaded is not set here.
            @Override
            public void callback(Object data, Object param) {

            }
        });
    }
}
