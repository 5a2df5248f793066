package com.google.android.gms.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Stand-in for Play services' InstanceID listener (a push service that can't be had here): the
 * host starts it (action com.google.android.gms.iid.InstanceID) when the registration tokens must
 * be refreshed; the stored tokens are dropped, so the next register hands out a new one, and
 * onTokenRefresh is called.
 */
public class InstanceIDListenerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSharedPreferences(GoogleCloudMessaging.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
