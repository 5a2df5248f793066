/*
 * Records screen navigation and counters in static state, and sends analytics to the API as
 * query-style parameter strings. The two sendEvent overloads and sendPlaybackEvent each increment
 * globalIndex, build a parameter string with the matching create method, and subscribe to
 * sendMetrics on the io scheduler, so the caller does not wait for the network. An event of type
 * "init" also shifts the screen pair and increments sessionIndex. calculateSignature builds an MD5
 * digest from values read back out of such a string with getAdditionalParam, plus app, device,
 * provider and user values and the current counters.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.R;

public abstract class Metrics {

    /**
     * Incremented by every send call of any kind; calculateSignature reads whatever value it has
     * at the moment it runs.
     */
    public static int globalIndex = 0;
    /**
     * Incremented only by "init" events, so it counts screens opened.
     */
    public static int sessionIndex = 0;
    /**
     * Filled only by setCurrentScreen, so it stays empty until the second "init" event.
     */
    public static String previousScreen = "";
    public static String currentScreen = "";

    /**
     * Only type "init" changes the screen pair, and it does so before the parameters are built, so
     * pp gets the screen being left: with currentScreen "A", an init for "B" sends p=B and pp=A.
     * Other types still send name as p but leave currentScreen unchanged.
     */
    public static void sendEvent(Context context, String name, String type, int value) {
        if (type.equals("init"))
        {
            setCurrentScreen(name);
            sessionIndex++;
        }

        globalIndex++;
        Api24htv2 api24htv = Api24htv2.getInstance(context);

        // Both callbacks only write to the log, so a failed send never reaches the caller.
        DisposableSingleObserver<String> disp = new DisposableSingleObserver<String> () {
            @Override
            public void onSuccess(String s) {
                Log.e("METRICS", "success: s");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("METRICS", "error");
            }
        };

        // subscribeOn runs the request on the io scheduler, so this method returns before the
        // network call finishes.
        api24htv
                .sendMetrics("event", createAdditionalParamsEvent(User.getUserProfileId(), previousScreen, name, type, value))
                .subscribeOn(Schedulers.io())
                .subscribe(disp);
    }

    /**
     * Reports against currentScreen and never changes the screen pair or sessionIndex, whatever
     * the type.
     */
    public static void sendEvent(Context context, String type, int value) {
        globalIndex++;
        Api24htv2 api24htv = Api24htv2.getInstance(context);

        DisposableSingleObserver<String> disp = new DisposableSingleObserver<String> () {
            @Override
            public void onSuccess(String s) {
                Log.e("METRICS", "success: s");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("METRICS", "error");
            }
        };

        api24htv
                .sendMetrics("event", createAdditionalParamsEvent(User.getUserProfileId(), previousScreen, currentScreen, type, value))
                .subscribeOn(Schedulers.io())
                .subscribe(disp);
    }

    /**
     * Playback of a channel (videoId 0): its episode and program, the clock position and the
     * milestone (1 at the start, 2, 3 and 4 after 2, 5 and 10 minutes of watching).
     */
    public static void sendPlaybackEvent(Context context, int channelId, int videoId, int episodeId, int programId, int position, int milestone) {
        globalIndex++;
        Api24htv2 api24htv = Api24htv2.getInstance(context);
        Log.e("METRICS", "PLAYBACK ps=" + String.valueOf(position));

        // Both callbacks are empty, so playback results and errors are dropped.
        DisposableSingleObserver<String> disp = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }
        };

        // The argument order changes here: videoId, second in this method, is passed last to
        // createAdditionalParamsPlayback.
        api24htv
                .sendMetrics("playback", createAdditionalParamsPlayback(channelId, episodeId, programId, position, milestone, videoId))
                .subscribeOn(Schedulers.io())
                .subscribe(disp);
    }

    /**
     * Keys come in a fixed order, and each value runs up to the next '&', which is how
     * getAdditionalParam reads it back. For example, screen "B", profile "3", previous "A", type
     * "init" and value 0 give "&p=B&pf=3&pp=A&t=init&ss=" followed by the User.formSubscriptions
     * result and "&v=0".
     */
    public static String createAdditionalParamsEvent(String userProfile, String prevScreen, String screen, String type, int value)
    {
       return "&p=" + screen + "&pf=" + userProfile + "&pp=" + prevScreen + "&t=" + type + "&ss=" + User.formSubscriptions() + "&v=" + String.valueOf(value);
    }

    /**
     * Example: channel 5, episode 7, program 9, position 120, milestone 2 and video 0 give
     * "&cn=5&ep=7&ps=120&g=9&st=2&vid=0".
     */
    public static String createAdditionalParamsPlayback(int channelId, int episodeId, int programId, int position, int milestone, int videoId)
    {
        Log.e("METRICS", "PLAYBACK create ps=" + String.valueOf(position));

        return "&cn=" + String.valueOf(channelId) + "&ep=" + String.valueOf(episodeId) + "&ps=" + String.valueOf(position) +
               "&g=" + String.valueOf(programId) + "&st=" + String.valueOf(milestone) + "&vid=" + String.valueOf(videoId);
    }

    /**
     * The digest input joins the salt resource, the build and version numbers, the current
     * globalIndex and sessionIndex, device, provider, session and user values, and keys read from
     * additionalParams. The keys and their order differ between "event" and "playback", and
     * changing the order changes the digest. Any other name, or a failed package lookup, returns
     * an empty string.
     */
    public static String calculateSignature(Context ctx, String name, String additionalParams)
    {
        String str = "";

        try
        {
            // Only the event form puts the literal "{}" right after the salt.
            if (name.equals("event")) {
                String tmp = ctx.getResources().getString(R.string.metrics_salt) + "{}" + String.valueOf(Garbage.appStartBuildNumber) +
                        String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode) + String.valueOf(globalIndex) +
                        Garbage.deviceId + getAdditionalParam("t", additionalParams) + getAdditionalParam("p", additionalParams) +
                        getAdditionalParam("pp", additionalParams) + getAdditionalParam("pf", additionalParams) +
                        User.getUserProfileTypeId() + String.valueOf(Garbage.providerId) + Garbage.sessionId + String.valueOf(sessionIndex) +
                        getAdditionalParam("ss", additionalParams) + String.valueOf(User.id) + User.getState() +
                        getAdditionalParam("v", additionalParams) + "android-mobile" + "9";

                str = md5(tmp);
            }

            // Unlike the event form, vid comes after the "android-mobile" and "9" suffix.
            if (name.equals("playback")) {
                Log.e("METRICS", "PLAYBACK create ps=" + getAdditionalParam("ps", additionalParams));
                String tmp = ctx.getResources().getString(R.string.metrics_salt) + String.valueOf(Garbage.appStartBuildNumber) + String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode) + String.valueOf(globalIndex) +
                        getAdditionalParam("cn", additionalParams) + Garbage.deviceId + getAdditionalParam("ep", additionalParams) + getAdditionalParam("ps", additionalParams) + User.getUserProfileTypeId() +
                        getAdditionalParam("g", additionalParams) + String.valueOf(Garbage.providerId) + Garbage.sessionId + String.valueOf(sessionIndex) + getAdditionalParam("st", additionalParams) +
                        String.valueOf(User.id) + User.getState() + "android-mobile" + "9" + getAdditionalParam("vid", additionalParams);

                str = md5(tmp);
            }
        }
        catch (PackageManager.NameNotFoundException exc) {
            exc.printStackTrace();
        }
        return str;
    }

    // Extracts the value of "&name=" from the query-like string; empty when the value is empty
    private static String getAdditionalParam(String name, String input)
    {
        // Element 1 is the text after the first match, so a key absent from input throws
        // ArrayIndexOutOfBoundsException. The '&' and '=' around the key keep "p" from matching
        // "&pp=" or "&pf=".
        String str = input.split("&" + name + "=")[1];
        // In "&p=&pf=3", the text after "&p=" starts with '&', so the value becomes "".
        if (str.charAt(0) == '&')
            str = "";
        else
        if (str.contains("&"))
            str = str.split("&")[0];
        return str;
    }

    /**
     * Each call moves the old current screen into previousScreen, so the order of calls decides
     * what pp reports.
     */
    public static void setCurrentScreen(String screen) {
        previousScreen = currentScreen;
        currentScreen = screen;
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if MD5 is not available.
     */
    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask stops sign extension: byte -1 alone would give "ffffffff", while
                // the masked value gives "ff".
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single digits, so 0x0A becomes "a" and then "0a".
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException  e) {
            e.printStackTrace();
        }
        return "";
    }

}
