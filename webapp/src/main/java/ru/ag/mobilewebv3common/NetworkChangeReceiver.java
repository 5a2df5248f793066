package ru.ag.mobilewebv3common;

import ag.a24h.a24hApplication;
import ag.system.OnlineChecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network changes: back online reloads the page, offline shows the offline state. The sticky
 * broadcast delivered at registration is not a change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity activity = MainActivity.getInstance();
        if (isInitialStickyBroadcast() || activity == null) return;
        if (OnlineChecker.isOnline()) {
            activity.reloadWeb();
        } else {
            a24hApplication.showOffline();
        }
    }
}
