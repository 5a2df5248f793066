/*
 * Turns the Play services SMS-retrieved broadcast into either a consent prompt or an error. On a
 * SUCCESS status the consent intent from the extras is started from the running MainActivity. A
 * non-SUCCESS or absent status, or no activity able to show the prompt, goes to onError of the one
 * static listener.
 */
package ru.ag.mobilewebv3common;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * SMS User Consent: when Play services has an SMS from the sender, MainActivity asks the user to
 * share it (request code 2, answered in MainActivity.onActivityResult).
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * One slot shared by every receiver instance: the last initSMSListener call wins, and while it
     * is null errors are dropped.
     */
    private static SMSListener smsListener;

    public static void initSMSListener(SMSListener listener) {
        smsListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            try {
                MainActivity.getInstance().startActivityForResult(consentIntent, 2);
            } catch (ActivityNotFoundException e) {
                if (smsListener != null) smsListener.onError(e.getMessage());
            }
        } else if (smsListener != null) {
            // Missing extras leave status null, so onError gets a null message.
            smsListener.onError(status == null ? null : status.getStatusMessage());
        }
    }
}
