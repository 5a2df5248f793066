/*
 * Runs on IntentService's worker thread, so the blocking register call stays off the main thread.
 * The new token and the current version code are written together to LaunchActivity's preferences
 * under its keys, then put in Garbage.regid.
 */
package ru.ag.a24htv.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.LaunchActivity;

/**
 * Started when the registration tokens were refreshed: registers again and keeps the new token
 * where LaunchActivity reads the stored registration id, and in Garbage.regid.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = GoogleCloudMessaging.getInstance(this).register(LaunchActivity.SENDER_ID);
            // If this lookup fails after register succeeded, the catch below skips the save, so
            // the new token is neither stored nor put in Garbage.regid.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // commit writes synchronously; that is acceptable on this worker thread.
            getSharedPreferences(LaunchActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                    .putString(LaunchActivity.PROPERTY_REG_ID, token)
                    .putInt(LaunchActivity.PROPERTY_APP_VERSION, version)
                    .commit();
            Garbage.regid = token;
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // On either failure nothing is written and Garbage.regid keeps its previous value.
            Log.e(TAG, "token refresh failed", e);
        }
    }
}
