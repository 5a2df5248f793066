/*
 * Subscribes the device to Firebase Cloud Messaging topics and unsubscribes it from them, with the
 * results only logged.
 */
package ag.common.wrapper;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class MessagingWrapper extends Wrapper {
    private final static String TAG = MessagingWrapper.class.getSimpleName();
    /**
     * initTopics subscribes to these three topics in this order; each subscription is a separate
     * asynchronous request.
     */
    private static final String system = "system";
    private static final String webkitCondition = "webkit_condition";
    private static final String applicationTopic = "android_webview";

    static public void initTopics() {
        initTopic(system);
        initTopic(webkitCondition);
        initTopic(applicationTopic);
    }

    static public void initTopic(String topic) {
        try {
            // Delivery metrics export to BigQuery is enabled on the shared messaging instance
            // before and after every subscription. Exceptions thrown while starting are caught and
            // logged, never passed to the caller.
            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(aVoid -> Log.i(TAG, "subscribeToTopic:" + topic))
                    .addOnCanceledListener(() -> Log.i(TAG, "subscribeToTopic:"))
                    .addOnFailureListener(e -> Log.i(TAG, "Failure subscribeToTopic:" + topic));

            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);
        } catch (NullPointerException | java.lang.NoSuchFieldError e) {
            Log.i(TAG, "NullPointerException", e);
        } catch (java.lang.RuntimeException | java.lang.NoSuchMethodError | java.lang.AbstractMethodError e) {
            Log.i(TAG, "RuntimeException", e);
        }
    }


    static public void removeNewUser() {
    }

    /**
     * Unsubscribing is asynchronous, so the method returns before the outcome is known; runtime
     * exceptions raised while starting it are logged.
     */
    public static void removeTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnSuccessListener(aVoid -> Log.i(TAG, "unsubscribeFromTopic:" + topic))
                    .addOnCanceledListener(() -> Log.i(TAG, "unsubscribeFromTopic:"));
        } catch (java.lang.RuntimeException e) {
            Log.i(TAG, "RuntimeException", e);
        }
    }
}
