/*
 * Sends named counter events to analytics through FirebaseWrapper. The shorter overloads pass null
 * for the parameters they lack, and the four-argument form builds the Bundle.
 */
package ag.counters;

import ag.common.wrapper.FirebaseWrapper;

import android.os.Bundle;

/**
 * Event counters: each event goes to analytics with its value and optional parameters.
 */
public class Metrics {

    public static void event(String name, long value) {
        event(name, value, null, null);
    }

    public static void event(String name, long value, String param) {
        event(name, value, param, null);
    }

    public static void event(String name, long value, String param, String param2) {
        Bundle bundle = new Bundle();
        bundle.putLong("value", value);
        // Null parameters are left out of the bundle rather than stored.
        if (param != null) bundle.putString("param", param);
        if (param2 != null) bundle.putString("param2", param2);
        FirebaseWrapper.logEvent(name, bundle);
    }
}
