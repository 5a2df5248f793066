/*
 * Drives MainActivity's SMS code fill and notification permission through the JavaScript bridges
 * that WebShell reads off the WebView. For SMS, a retriever broadcast carrying a consent intent
 * makes the activity start that intent for result; feeding back the message text must put the
 * extracted code into the page as an autoFillCode javascript URL. A cancelled consent must leave
 * the page untouched. For notifications, PushManager requests POST_NOTIFICATIONS, does not ask
 * again after a denial in the same run, and tells the page once it is granted. Below Android 13 it
 * reports push as accepted without asking.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ru.ag.mobilewebv3common.webtools.PushManager;

/** SMS code fill through the consent flow, the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndPermissionTest extends WebShell {

    /**
     * Grants SEND_PERMISSION first: the broadcast is sent with that receiver permission, so the
     * app's own receiver only gets it if the app holds it. Returns the intent the activity started
     * for result, so the caller can pass it to receiveResult, which finds the request code by that
     * intent.
     */
    private Intent consentAnswer(String sms) {
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent), SmsRetriever.SEND_PERMISSION);
        // Lets the receiver run and the activity start the consent intent before it is looked up.
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Pins the request code the activity uses for the consent screen to 2.
        assertEquals(2, asked.requestCode);
        assertEquals(consent.getAction(), asked.intent.getAction());
        return asked.intent;
    }

    @Test
    public void smsCodeIsFilledIntoThePageAfterConsent() {
        startPhone();
        MainActivity.MyJavaScriptInterface functions = bridge("AndroidFunctions");
        // Started the way the page would start it, before any SMS broadcast is sent.
        functions.startSMSService();
        idle();
        Intent consent = consentAnswer("Ваш код: 4821. Никому его не сообщайте");
        // With "код: " in the text, the code runs from there to the first sentence end: "Ваш код:
        // 4821. Никому…" gives 4821.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Ваш код: 4821. Никому его не сообщайте"));
        // lastJs idles first, so a loadUrl posted by the result handler is already recorded.
        assertEquals("javascript:window.autoFillCode(\"4821\")", lastJs());

        // without "code: " the text before the first sentence end is the code
        shadowOf(activity).receiveResult(consentAnswer("7315. Код для входа"), Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "7315. Код для входа"));
        assertEquals("javascript:window.autoFillCode(\"7315\")", lastJs());

        // the user refused to share the SMS: nothing is filled
        String before = lastJs();
        // The cancelled result has no data intent at all, so the handler must not read a message
        // from it.
        shadowOf(activity).receiveResult(consentAnswer("1111. x"), Activity.RESULT_CANCELED, null);
        assertEquals(before, lastJs());
    }

    @Test
    public void notificationPermissionIsAskedOnceAndThePageToldWhenGranted() {
        startPhone();
        PushManager push = bridge("AndroidPushManager");
        // The test environment's SDK is high enough that POST_NOTIFICATIONS is asked for at
        // runtime.
        assertFalse(push.pushAccepted());
        // Returns false and, as a side effect, records a permission request for
        // POST_NOTIFICATIONS.
        assertFalse(push.requestAcceptState());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // denied: not asked again at once
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The very same request object means no new permission request was recorded after the
        // denial.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // the next start asks again, and the user grants it
        startPhone();
        push = bridge("AndroidPushManager");
        push.requestAcceptState();
        request = shadowOf(activity).getLastRequestedPermission();
        // Granted in the shadow app before the result arrives, so the pushAccepted check made
        // afterwards sees it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:AndroidPushManagerEvent.onAcceptedPush()", lastJs());
        assertTrue(push.pushAccepted());
    }

    @Test
    public void notificationsNeedNoPermissionBeforeAndroid13() {
        startPhone();
        PushManager push = bridge("AndroidPushManager");
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one below Android 13, so no runtime notification permission applies.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertTrue(push.pushAccepted());
            assertTrue(push.requestAcceptState());
        } finally {
            // SDK_INT is a static field shared by every test in this JVM, so it is restored even
            // when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
