package ru.ag.a24htv.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Receives InstanceID token refresh events and does no token work itself.
 */
public class TokenRefreshListenerService extends InstanceIDListenerService {
    public TokenRefreshListenerService() {
    }
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Hand the token refresh over to GcmIntentService.
        Intent i = new Intent(this, GcmIntentService.class);
        // Only starts GcmIntentService; any token fetching happens there.
        startService(i);
    }

}
