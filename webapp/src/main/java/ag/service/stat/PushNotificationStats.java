/*
 * Logs push notification events to Firebase analytics. The static action overloads accept a
 * Bundle, a JSON string or a PushNotification. The string and object paths become a Bundle through
 * PushNotificationStatData, and runAction prefixes the event name and calls
 * FirebaseWrapper.logEvent. The lazily created singleton holds no state and only serves as the
 * receiver of runAction.
 */
package ag.service.stat;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.wrapper.FirebaseWrapper;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Класс отвечающий за регистрацию событий push уведомлений
 *
 */

public class PushNotificationStats {

    private static final String TAG = "PushNotificationStats";

    private volatile static PushNotificationStats instance;

    private PushNotificationStats() {
    }

    public static PushNotificationStats getInstance() {
        // Double-checked locking; the volatile field makes the instance created inside the lock
        // visible to other threads.
        if (instance == null)
            synchronized (PushNotificationStats.class) {
                if (instance == null)
                    instance = new PushNotificationStats();
            }
        return instance;
    }

    /**
     * Событие с уведомлениям
     */
    public static void action(Bundle pushNotification, String action) {
        getInstance().runAction(pushNotification, action);
    }

    public static void action(String pushNotificationString, String action) {
        try {
            Log.i(TAG, "pushNotificationString: " + pushNotificationString);
            // The same string is parsed twice: into the model, and as a generic map from which the
            // destination is built out of top-level "destination_id" and "destination_type". A
            // missing key reaches String.valueOf as null and becomes the text "null".
            PushNotification pushNotification = new Gson().fromJson(pushNotificationString, PushNotification.class);

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> dataSource = new Gson().fromJson(pushNotificationString, type);
            pushNotification.destination = new Destination();
            pushNotification.destination.src = "";
            pushNotification.destination.setId(idText(dataSource.get("destination_id")));
            pushNotification.destination.type = String.valueOf(dataSource.get("destination_type"));

            action(pushNotification, action);
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException", e);
        }
    }

    private static String idText(Object value) {
        // Gson reads untyped JSON numbers as Double, so 42 arrives as 42.0. Whole finite values
        // print as a long ("42"), while 4.5 stays "4.5".
        if (value instanceof Double) {
            double d = (Double) value;
            if (!Double.isInfinite(d) && d == Math.rint(d)) return String.valueOf((long) d);
        }
        return String.valueOf(value);
    }

    public static void action(PushNotification push, String action) {
        Log.i(TAG, "action:" + action + " id: " + push.id);
        getInstance().runAction(push, action);
    }

    /**
     * Событие с уведомлениям
     */
    public void runAction(PushNotification push, String action) {

        Bundle bundleMap = new Bundle();
        // A null push still logs the event, with an empty Bundle.
        if (push != null) {
            bundleMap = PushNotificationStatData.objectToBundle(push);
        }

        runAction(bundleMap, action);
    }

    /**
     * Запуск события
     */
    public void runAction(Bundle bundle, String action) {
        // Any name containing "pn_" anywhere is left alone: "open" becomes "pn_open", while
        // "pn_open" is unchanged.
        if (!action.contains("pn_")) action = "pn_" + action;
        FirebaseWrapper.logEvent(action, bundle);
        Log.i(TAG, "runAction: " + action + " data:" + bundle);
    }

}
