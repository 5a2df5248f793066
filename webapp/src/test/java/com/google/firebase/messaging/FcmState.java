package com.google.firebase.messaging;

import android.content.Context;

/**
 * FCM's process-wide caches, and the token FCM stored on an earlier run (FCM itself can't be
 * reached here), written with FCM's own store.
 */
public final class FcmState {
    public static void reset() {
        FirebaseMessaging.clearStoreForTest();
        TopicsStore.clearCaches();
    }

    public static void saveEarlierToken(Context context, String senderId, String versionCode, String token) {
        new Store(context).saveToken("", senderId, token, versionCode);
    }
}
