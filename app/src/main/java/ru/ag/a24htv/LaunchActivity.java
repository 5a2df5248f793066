/*
 * Entry screen that registers the device for push messages with Google Cloud Messaging and then
 * opens the login flow. onCreate checks Play Services, reads a cached registration id from
 * SharedPreferences, and registers on a background task when no usable id is found; that task
 * saves the id together with the app version code. The id is also copied into Garbage.regid.
 * Depending on Application24htv.app_name it starts AuthorizationActivityStart or
 * AuthorizationActivity with request code 1. onActivityResult finishes on result 0 and recreates
 * the activity on result 1, which runs the whole sequence again.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivityStart;
import ru.ag.a24htv.Data.Garbage;

public class LaunchActivity extends AppCompatActivity{

    /**

     * Substitute you own sender ID here.

     */

    public static final String SENDER_ID = "Your_sender_id";



    /**

     * Tag used on log messages.

     */

    private static final String TAG = "LaunchActivity";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Keys in the preferences file named after this class; the version key holds the version code
     * the stored id was registered under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Request code given to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging gcm = null;

    /**
     * Cached or fresh registration id; the background task in registerInBackground overwrites it.
     */
    private String regid = null;

    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        Log.e("LAUNCHRESULT", Application24htv.app_name);
        // Check device for Play Services APK. If check succeeds, proceed with

        // GCM registration.

        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(this);

            // Returns an empty string when no id is stored or the stored one belongs to an older
            // version, which starts a new registration.
            regid = getRegistrationId(this);

            // Set before any background registration ends, so Garbage.regid stays empty until that
            // task stores the new id.
            Garbage.regid = regid;



            if (regid.isEmpty()) {

                registerInBackground();

            } else {

                Log.d(TAG, "No valid Google Play Services APK found.");

            }

        }

        // Each matching app_name value starts one authorization screen with request code 1; a
        // value matching none of these starts nothing.
        if (Application24htv.app_name.equals("24htv")){
            Intent intent = new Intent(this, AuthorizationActivityStart.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("motivtv")){
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("ufa")){
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("greenpoint")){
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("smarttornado")){
            Intent intent = new Intent(this, AuthorizationActivityStart.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("iformula")){
            Intent intent = new Intent(this, AuthorizationActivityStart.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("livetv")){
            Intent intent = new Intent(this, AuthorizationActivityStart.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("tvscope")){
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivityForResult(intent,1);
        }
        if (Application24htv.app_name.equals("supertv")){
            Intent intent = new Intent(this, AuthorizationActivityStart.class);
            startActivityForResult(intent,1);
        }

        if (Application24htv.app_name.equals("okstv")){
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivityForResult(intent,1);
        }

    }



    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULT","LAUNCH ACTIVITY "+String.valueOf(resultCode));
        // 0 is Activity.RESULT_CANCELED, which pressing back also yields; it is passed on and this
        // screen closes.
        if (resultCode == 0){
            setResult(0);
            Log.e("LAUNCHRESULT","FINISH");
            finish();
        }
        if (resultCode == 1){
            // recreate runs onCreate again, so the Play Services check, the registration and the
            // authorization screen all repeat.
            this.recreate();
        }

    }

/*
* Check the device to make sure it has the Google Play Services APK. If

* it does not, display a dialog that allows users to download the APK from

* the Google Play Store or enable it in the device's system settings.

*/

    private boolean checkPlayServices() {

        // Any result other than SUCCESS skips registration, since both branches below return
        // false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            // A recoverable problem shows the Play Services dialog; anything else closes the
            // activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                GooglePlayServicesUtil.getErrorDialog(resultCode, this,

                        PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {

                Log.d(TAG, "This device is not supported - Google Play Services.");

                finish();

            }

            return false;

        }

        return true;

    }



    /**

     * Gets the current registration ID for application on GCM service.

     * <p>

     * If result is empty, the registration has failed.

     *

     * @return registration ID, or empty string if there is no existing

     * registration ID.

     */

    private String getRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);

        // An empty default makes a missing entry look like no registration.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {

            Log.d(TAG, "Registration ID not found.");

            return "";

        }

        // Check if app was updated; if so, it must clear the registration ID

        // since the existing regID is not guaranteed to work with the new

        // app version.

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        // A stored id is reused only under the version code it was saved with; with no stored
        // version, Integer.MIN_VALUE is read, which no valid version code equals.
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {

            Log.d(TAG, "App version changed.");

            return "";

        }

        return registrationId;

    }



    /**

     * @return Application's {@code SharedPreferences}.

     */

    private SharedPreferences getGCMPreferences(Context context) {

        // All values live in a private preferences file named after this class.
        return getSharedPreferences(LaunchActivity.class.getSimpleName(), Context.MODE_PRIVATE);

    }



    /**

     * @return Application's version code from the {@code PackageManager}.

     */

    private static int getAppVersion(Context context) {

        try {

            // Reads this app's own package info; flags 0 asks for no extra fields.
            PackageInfo packageInfo = context.getPackageManager()

                    .getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            // should never happen

            throw new RuntimeException("Could not get package name: " + e);

        }

    }



    /**

     * Registers the application with GCM servers asynchronously.

     */

    private void registerInBackground() {

        // gcm.register blocks on the network, so registration runs on an AsyncTask thread instead
        // of the main thread.
        new AsyncTask<Object, Object, Object>() {

            @Override

            protected Object doInBackground(Object... params) {

                String msg = "";

                try {

                    if (gcm == null) {

                        gcm = GoogleCloudMessaging.getInstance(context);

                    }

                    // The id and the current version code are saved together, so getRegistrationId
                    // accepts the id until the version code changes.
                    regid = gcm.register(SENDER_ID);
                    getGCMPreferences(LaunchActivity.this).edit()
                            .putString(PROPERTY_REG_ID, regid)
                            .putInt(PROPERTY_APP_VERSION, getAppVersion(LaunchActivity.this))
                            .apply();
                    Garbage.regid = regid;

                    Log.d(TAG, "########################################");

                    Log.d(TAG, "Current Device's Registration ID is: "+msg);

                } catch (IOException ex) {

                    // On an IOException nothing is saved, so the next launch tries to register
                    // again.
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg, ex);

                }

                return null;

            }



            @Override

            protected void onPostExecute(Object msg) {

            }

        }.execute(null, null, null);

    }

}
