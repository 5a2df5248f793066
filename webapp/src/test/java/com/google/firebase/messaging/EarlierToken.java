package com.google.firebase.messaging;

import android.content.Context;

/**
 * The token FCM stored on an earlier run (FCM itself can't be reached here), written with FCM's own
 * store for the default app, the project's sender id and version code.
 */
public final class EarlierToken {
    public static void save(Context context, String senderId, String versionCode, String token) {
        new Store(context).saveToken("", senderId, token, versionCode);
    }
}
