/*
 * Static wrapper over android.util.Log that writes every message under the one shared tag. The
 * two-string forms prefix the sub-tag as "subTag: message". Both settings are static and default
 * to tag "Loggi" and disabled, so nothing is logged until setIsEnabled(true) is called.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The library's log: one tag for every message, and nothing is written unless enabled.
 */
public final class Loggi {
    private static String tag = "Loggi";
    private static boolean isEnabled = false;

    private Loggi() {
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void d(String message) {
        if (isEnabled) Log.d(tag, message);
    }

    public static void d(String subTag, String message) {
        // Example: with tag "Loggi", d("EventLogger", "state 3") logs "EventLogger: state 3" under
        // "Loggi".
        if (isEnabled) Log.d(tag, subTag + ": " + message);
    }

    public static void w(String message) {
        if (isEnabled) Log.w(tag, message);
    }

    public static void w(String subTag, String message) {
        if (isEnabled) Log.w(tag, subTag + ": " + message);
    }

    public static void w(String message, Throwable throwable) {
        if (isEnabled) Log.w(tag, message, throwable);
    }

    public static void e(String message) {
        if (isEnabled) Log.e(tag, message);
    }

    public static void e(String subTag, String message) {
        if (isEnabled) Log.e(tag, subTag + ": " + message);
    }

    public static void e(String message, Throwable throwable) {
        if (isEnabled) Log.e(tag, message, throwable);
    }
}
