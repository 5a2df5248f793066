/*
 * Sets up process-wide state when the app starts and runs two polling loops on one main-thread
 * Handler. onCreate stores the singleton, loads the saved user and audio priority, fills Garbage's
 * static fonts and localized strings, installs an accept-all cookie manager as the default,
 * derives app_name and the dev flags from the package name, and starts fetching the advertising
 * ID. Screens report themselves through setCurrentActivity, and both loops read that field to
 * decide where to show UI and which screens to skip. checkTariffs is started from onCreate for one
 * package variant only, while checkMessages starts on the first startMessages call.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Message;
import ru.ag.a24htv.Data.User;
import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class Application24htv extends Application {
    /**
     * Assigned in onCreate, so get() returns null before the Application object has been created.
     */
    public static Application24htv _instance;
    private SharedPreferences _preferences;
    private static final String COOKIE_KEY= "Cookie";
    private static final String SET_COOKIE_KEY= "Set-Cookie";
    private static final String SESSION_COOKIE = "guid";
    public static String app_name = "24htv";
    public static boolean isDev = false;
    public static boolean isDev2 = false;
    /**
     * Static guard that makes startMessages post the loop at most once per process; nothing in
     * this class resets it.
     */
    public static boolean isMessageStarted = false;
    public CookieManager manager;
    /**
     * Created by a field initializer while the Application is constructed on the main thread, so
     * every Runnable posted here, including reschedules made from API callbacks, runs on the main
     * looper.
     */
    Handler mHandler = new Handler();
    /**
     * Last screen passed to setCurrentActivity, null until one registers; the loops use it as the
     * host for dialogs and launches and to skip screens by class name.
     */
    Activity current_activity = null;
    /**
     * Refilled from each message response; only its first entry is shown.
     */
    ArrayList<Message> messages;

    public static Application24htv get() {
        return _instance;
    }

    public void setCurrentActivity(Activity context){
        current_activity = context;
    }

    public void startMessages() {
        if (!isMessageStarted) {
            // Set before posting, so a repeated call, even one made before the first run, does
            // nothing.
            isMessageStarted = true;
            this.mHandler.post(checkMessages);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.messages = new ArrayList<Message>();

        // Set first so get() is already usable while the rest of the setup runs.
        _instance = this;
        ValvoroSDK.init(this);
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Fabric.with(this, new Crashlytics());
        User.tryLoad(this);
        Garbage.loadAudioPriority(this);
        Garbage.fontLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        Garbage.fontRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        Garbage.fontSemibold = Typeface.createFromAsset(getAssets(), "OpenSans-Semibold.ttf");
        Garbage.fontBold = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");

        Garbage.SPfontBold = Typeface.createFromAsset(getAssets(), "SF-Pro-Text-Bold.otf");
        Garbage.SPfontMedium = Typeface.createFromAsset(getAssets(), "SF-Pro-Text-Medium.otf");
        Garbage.SPfontRegular = Typeface.createFromAsset(getAssets(), "SF-Pro-Text-Regular.otf");

        Garbage.DINProfontBlack = Typeface.createFromAsset(getAssets(), "DINPro-Black.ttf");
        Garbage.DINProfontMedium = Typeface.createFromAsset(getAssets(), "DINPro-Medium.ttf");
        Garbage.DINProfontRegular = Typeface.createFromAsset(getAssets(), "DINPro-Regular.ttf");

        Garbage.months = getResources().getStringArray(R.array.months);
        Garbage.days_of_week = getResources().getStringArray(R.array.days_of_week);
        Garbage.minutes = getResources().getString(R.string.minutes);
        Garbage.hour = getResources().getString(R.string.hour);
        Garbage.hours = getResources().getString(R.string.hours);
        Garbage.today = getResources().getString(R.string.today);
        // With the accept-all policy installed as the default handler, cookies sent by servers are
        // kept in memory and sent back on later requests that go through the default cookie
        // handler.
        manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        // Each check runs independently, so when several substrings match, the last matching block
        // wins; for example the package ru.ag.okstv24htv matches only the okstv24htv check and
        // sets app_name to okstv.
        if (getPackageName().contains("ufa24htv")) {
            app_name = "ufa";
        }

        if (getPackageName().contains("zelenaya24htv")) {
            app_name = "greenpoint";
            // Only this variant starts the subscription loop here; it runs after User.tryLoad,
            // because the Runnable needs User.access_token.
            checkTariffs.run();
        }

        if (getPackageName().contains("motivtv")) {
            app_name = "motivtv";
        }

        if (getPackageName().contains("smarttornado24htv")) {
            app_name = "smarttornado";
        }

        if (getPackageName().contains("liketv")) {
            app_name = "livetv";
        }

        if (getPackageName().contains("tvscope24htv")) {
            app_name = "tvscope";
        }

        if (getPackageName().contains("supertv24htv")) {
            app_name = "supertv";
        }

        if (getPackageName().contains("iformula24htv")) {
            app_name = "iformula";
        }

        if (getPackageName().contains("okstv24htv")) {
            app_name = "okstv";
        }

        // A dev2 package also contains "dev", so this sets isDev and the next block clears it
        // again, leaving only isDev2 true.
        if (getPackageName().contains("dev")) {
            isDev = true;
        }

        if (getPackageName().contains("dev2")) {
            isDev = false;
            isDev2 = true;
        }

        // The ID arrives asynchronously, so Garbage.advertisingId keeps its earlier value until
        // onPostExecute runs.
        new GetGAIDTask().execute();
    }

    /**
     * Runs the advertising-ID lookup on a background thread, because the Play services call may
     * not be made on the main thread, and passes the result back on the main thread.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // When the user has limited ad tracking, the real ID is replaced by the same
                // all-zero constant that every failure returns.
                if(adInfo != null)
                    if(adInfo.isLimitAdTrackingEnabled())
                        return "00000000-0000-0000-0000-000000000000";
                return adInfo != null ? adInfo.getId() : "00000000-0000-0000-0000-000000000000";
            } catch (IOException e) {
                e.printStackTrace();
                return "00000000-0000-0000-0000-000000000000";
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                return "00000000-0000-0000-0000-000000000000";
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                return "00000000-0000-0000-0000-000000000000";
            } catch (Exception e) {
                e.printStackTrace();
                return "00000000-0000-0000-0000-000000000000";
            }
        }

        /**
         * Runs on the main thread, so the static is written on the same thread as the rest of the
         * app's setup.
         */
        protected void onPostExecute(String s) {
            Garbage.advertisingId = s;
        }
    }

    /**
     * Logs one analytics event for the player screens.
     */
    public static void sendGAEvent(FirebaseAnalytics analytics, Bundle params, String event) {
        analytics.logEvent(event, params);
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name; getIdentifier returns 0
     * when no such resource exists, and the method then returns 0. The result is in pixels.
     */
    public static int getNavbarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Same lookup as getNavbarHeight, for the status_bar_height dimension.
     */
    public static int getStatusbarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Repeats every 600000 ms (10 minutes) while a subscription exists, the request fails or no
     * screen is up yet to open NoMoneyActivity from. The loop stops for good when there is no
     * token, when the subscription list is empty (NoMoneyActivity is opened instead), or when the
     * response is not valid JSON.
     */
    public Runnable checkTariffs = new Runnable()
    {
        public void run()
        {
            // Without a token nothing is posted, so the loop ends until something runs the
            // Runnable again.
            if ((User.access_token != null) && (!User.access_token.isEmpty())) {
                Api24htv api = Api24htv.getInstance(getApplicationContext());
                api.getUserCurrentSubscription(new APICallback() {

                    @Override
                    public void callback(Object data, Object data2) {
                        try {
                            // The string form of data is parsed as the array of current
                            // subscriptions.
                            JSONArray res = new JSONArray(data.toString());
                            if (res.length() == 0) {
                                // Skips the launch when the current screen's class name,
                                // lowercased, already contains "nomoney" (NoMoneyActivity gives
                                // "ru.ag.a24htv.nomoneyactivity"), so that screen is not opened on
                                // top of itself; neither branch schedules another check.
                                if ((current_activity != null) && (!current_activity.getClass().getName().toLowerCase().contains("nomoney"))) {
                                    Intent nomoney = new Intent(getApplicationContext(), NoMoneyActivity.class);
                                    // Started for result with request code 0 from the current
                                    // screen, so that screen receives the outcome.
                                    current_activity.startActivityForResult(nomoney, 0);
                                } else if (current_activity == null) {
                                    // No screen is up yet (the check onCreate runs): ask again.
                                    mHandler.postDelayed(checkTariffs, 600000L);
                                }
                            } else {
                                mHandler.postDelayed(checkTariffs, 600000L);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object data2) {
                        mHandler.postDelayed(checkTariffs, 600000L);
                    }
                });
            }
        }
    };

    /**
     * Every path reposts this Runnable after 900000 ms (15 minutes), so once started the loop does
     * not stop; when no screen is registered, or its class name contains "authorization" or
     * "profile", that round makes no request.
     */
    private Runnable checkMessages = new Runnable()
    {
        public void run()
        {
            if ((current_activity != null) && (!current_activity.getClass().getName().toLowerCase().contains("authorization")) && (!current_activity.getClass().getName().toLowerCase().contains("profile")) ) {
                // Final so the dialog's button listener can use the same instance to delete the
                // shown message later.
                final Api24htv api = Api24htv.getInstance(current_activity);
                api.getUserMessages(new APICallback() {
                    @Override
                    public void callback(Object data, Object data2) {
                        // Rescheduled before parsing, so a malformed response still keeps the loop
                        // alive.
                        mHandler.postDelayed(checkMessages, 900000L);
                        try {
                            JSONArray res = new JSONArray(data.toString());
                            // Cleared before filling, so the list holds only the latest response.
                            messages.clear();
                            for (int i = 0; i < res.length(); i++) {
                                messages.add(new Message(res.getJSONObject(i)));
                            }
                            if (messages.size() > 0) {
                                // Kept as a final local for the click listener, because messages
                                // may be refilled before the button is pressed.
                                final Message shownMessage = messages.get(0);
                                // Built on whichever screen is current when the response arrives,
                                // which may not be the screen that made the request.
                                AlertDialog.Builder builder = new AlertDialog.Builder(current_activity);
                                // The title is wrapped in bold markup, and both title and body go
                                // through Html.fromHtml, so HTML tags in the server text are
                                // rendered.
                                String titleHtml = "<b>" + messages.get(0).title + "</b>";
                                builder.setTitle(Html.fromHtml(titleHtml))
                                        .setMessage(Html.fromHtml(messages.get(0).text))
                                        .setCancelable(false)
                                        .setPositiveButton("Закрыть",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        // Closing the dialog asks the server to delete the
                                                        // shown message by id; both callbacks are empty, so
                                                        // success and failure are ignored alike.
                                                        api.deleteUserMessage(shownMessage.id, new APICallback() {
                                                            @Override
                                                            public void callback(Object data, Object data2) {

                                                            }
                                                        }, new APICallback() {
                                                            @Override
                                                            public void callback(Object data, Object data2) {

                                                            }
                                                        });
                                                    }
                                                });
                                AlertDialog messageAlert = builder.create();
                                if (current_activity != null) {
                                    messageAlert.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object data2) {
                        mHandler.postDelayed(checkMessages, 900000L);
                    }
                });
            } else {
                mHandler.postDelayed(checkMessages, 900000L);
            }
        }
    };
}
