/*
 * Runs the login screen. On every resume it checks connectivity, then asks the API for the user's
 * network details, storing IP, country, static URL and an optional proxy host. A stored device id
 * is then traded for an access token, and on success ProfileActivity opens for a result; otherwise
 * the login form is revealed. The form needs a 7-character login and a 6-character password: two
 * text watchers restyle the button to match, and clickButton checks the lengths again before
 * calling the login API. Results are kept in static fields on User and Garbage. onActivityResult
 * either closes this screen or clears the form and rebuilds it.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

public class AuthorizationActivity extends AppCompatActivity {

    @InjectView(R.id.action_button)
    Button action_button;

    @InjectView(R.id.user_login)
    EditText user_login;
    @InjectView(R.id.user_password)
    EditText user_password;
    @InjectView(R.id.ip)
    TextView ip;
    @InjectView(R.id.version)
    TextView version;

    @InjectView(R.id.progressBar2)
    ProgressBar progressBar;

    @InjectView(R.id.devicesList)
    public ListView devicesList;
    @InjectView(R.id.devicesPopup)
    public LinearLayout devicesPopup;
    public DevicesListViewAdapter devAdapter;

    Handler mHandler = new Handler();
    int left = 0;

    Runnable countdown = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * Reads both fields and calls the login API only when the login has exactly 7 characters and
     * the password exactly 6; any other lengths return with no message. For example, a 7-character
     * login with a 5-character password sends nothing.
     */
    @OnClick(R.id.action_button)
    public void clickButton() {
        final String login = user_login.getText().toString();
        String password = user_password.getText().toString();

        if (!login.equals("") && login.length() == 7) {
            if (!password.equals("") && password.length() == 6) {
                Api24htv api = Api24htv.getInstance(this);

                // The first callback handles success and the second failure. login is final so
                // that the success callback can store it in User.
                api.login(login, password, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {

                        try {
                            // On success, the token and login go into User and are saved, then
                            // control passes to User.performDeviceCheck. A response without
                            // access_token throws before anything is assigned, so User is left as
                            // it was and the error is only logged.
                            JSONObject val = new JSONObject(response.toString());
                            User.access_token = val.getString("access_token");
                            User.login = login;
                            User.save(AuthorizationActivity.this);

                            User.performDeviceCheck(AuthorizationActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        // Every failure shows the same wrong-credentials toast, whatever the error
                        // was.
                        Toast.makeText(AuthorizationActivity.this, "Неверный логин или пароль", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * ButterKnife.inject must follow setContentView: the bound fields stay null until it runs, and
     * the setup below uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorization);
        ButterKnife.inject(this);

        getPackageManager();
        PackageInfo p = null;
        Log.e("AUTH", "START");

        try {
            // If the package lookup fails, the error is only logged and the version label keeps
            // its text from the layout.
            p = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText("Версия " + p.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Setting the status bar colour needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        action_button.setTypeface(Garbage.fontLight);
        ip.setTypeface(Garbage.fontLight);
        user_login.setTypeface(Garbage.fontLight);
        user_password.setTypeface(Garbage.fontLight);

        // Content stays hidden until the network check finishes
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        // The spinner stays visible until one of the getUserNetwork callbacks in onResume hides
        // it.
        progressBar.setVisibility(View.VISIBLE);

        user_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Here editable is the login text. Both fields are read only once the login has at
            // least 7 characters; below that the strings stay empty and the button is styled as
            // disabled. A 7-character login with a 6-character password enables the look, and
            // typing an 8th login character disables it again.
            @Override
            public void afterTextChanged(Editable editable) {
                String login = "";
                String password = "";

                if (editable.length() >= 7) {
                    login = user_login.getText().toString();
                    password = user_password.getText().toString();
                }

                if (login.length() == 7 && password.length() == 6) {
                    // Only the look changes here; the button stays clickable, and clickButton
                    // repeats the length checks itself.
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    action_button.setTextColor(getResources().getColor(R.color.okstvblue));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    action_button.setTextColor(getResources().getColor(R.color.White));
                }
            }
        });

        user_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String login = "";
                String password = "";

                // Here editable is the password, so reading starts at 6 characters. The final
                // check is the same as in the login watcher, so both watchers always agree on the
                // button state.
                if (editable.length() >= 6) {
                    login = user_login.getText().toString();
                    password = user_password.getText().toString();
                }

                if (login.length() == 7 && password.length() == 6) {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    action_button.setTextColor(getResources().getColor(R.color.okstvblue));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    action_button.setTextColor(getResources().getColor(R.color.White));
                }
            }
        });
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. It replaces
     * the content view with a fresh copy of the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        setContentView(R.layout.activity_authorization);
    }

    /**
     * Runs on every return to this screen, so the connectivity check and network lookup repeat
     * each time. super.onResume is called only after the requests have been started.
     */
    @Override
    public void onResume() {
        final Api24htv api = Api24htv.getInstance(this);

        // When offline, a dialog that cannot be dismissed offers settings, exit or retry. Settings
        // and retry both recreate the activity, so the new instance runs this check again in its
        // own onResume.
        if (!api.isOnline()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Невозможно получить данные")
                    .setMessage("Проверьте ваше Интернет соединение")
                    .setCancelable(false)
                    .setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            // recreate is called right after settings is launched, so the rebuilt
                            // screen checks connectivity again when the user comes back.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            recreate();
                        }
                    })
                    .setNeutralButton("Выход", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("Повторить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            recreate();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // Success callback: it fills the network fields in User, then chooses between device
            // authorization and showing the form. JSON errors are only logged, so the device step
            // below runs either way.
            api.getUserNetwork(new APICallback() {
                @Override
                public void callback(Object response, Object error) {

                    progressBar.setVisibility(View.GONE);

                    Log.e("NETWORK SUCCESS", response.toString());
                    try {
                        // remote and country are required. If either is missing, the rest of this
                        // try block is skipped, including the IP label, the static URL and the
                        // host switch.
                        JSONObject res = new JSONObject(response.toString());
                        User.ip = res.getString("remote");
                        User.country = res.getString("country");

                        ip.setText("IP " + User.ip);

                        // static_url is optional; a missing or null value keeps the current
                        // Garbage.static_url. For the proxy, a missing or null provider, or a
                        // proxy that is empty or the text "null", keeps the current host. A
                        // provider without a proxy key throws into the catch below.
                        if (res.has("static_url") && !res.isNull("static_url"))
                            Garbage.static_url = res.getString("static_url");
                        // Switch the API to the provider's proxy when one is given
                        if (!res.isNull("provider") && !res.getJSONObject("provider").getString("proxy").equals("") && !res.getJSONObject("provider").getString("proxy").equals("null"))
                            api.setHost(res.getJSONObject("provider").getString("proxy") + "/v2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A non-empty stored device id is exchanged for an access token without
                    // showing the form. An empty id gets a fresh random UUID, which is saved, and
                    // the form is shown.
                    if (!User.deviceId.equals("")) {
                        api.authorizeDevice(User.deviceId, new APICallback() {

                            @Override
                            public void callback(Object response, Object error) {

                                try {
                                    // A token in the response marks the user authorized, saves it
                                    // and opens ProfileActivity. If access_token is missing, the
                                    // catch reveals the login form instead.
                                    JSONObject val = new JSONObject(response.toString());
                                    User.access_token = val.getString("access_token");
                                    User.isAuthorized = true;
                                    User.save(getBaseContext());

                                    Intent mIntent = new Intent(AuthorizationActivity.this, ProfileActivity.class);

                                    // onActivityResult never checks the request code; only the
                                    // result code decides what happens next.
                                    AuthorizationActivity.this.startActivityForResult(mIntent, 0);
                                } catch (JSONException e) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

                                    e.printStackTrace();
                                }

                                Log.e("APP", "SUPER");

                            }

                        }, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                // On failure, any token is cleared and the form is shown so the
                                // user can sign in by hand.
                                User.access_token = "";
                                User.isAuthorized = false;

                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

                                Log.e("APP", "SUPER");
                            }
                        });
                    } else {
                        User.isAuthorized = false;
                        // Once set, the id makes later resumes take the authorizeDevice branch.
                        User.deviceId = UUID.randomUUID().toString();
                        User.save(AuthorizationActivity.this);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

                        Log.e("APP", "SUPER");
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    // If the network lookup fails, device authorization is skipped and the form is
                    // shown with no message.
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                }
            });
        }
        super.onResume();
    }

    /**
     * Home finishes the activity through a zero-delay post, so finish runs after this menu event
     * returns. Returning false leaves every other item unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Handler h = new Handler();

                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }

                }, 0);

                return true;
            default:
                return false;
        }
    }

    /**
     * Only the result code matters. 0, the value of Activity.RESULT_CANCELED, closes this screen
     * as well. Any other code clears both fields and then rebuilds the screen on a later pass of
     * the main loop, which runs onResume's checks again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("RESULT", String.valueOf(resultCode));
        if (resultCode == 0)
            finish();
        else {
            Handler h = new Handler();

            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    user_login.setText("");
                    user_password.setText("");

                    recreate();
                }

            }, 0);
        }
    }

}
