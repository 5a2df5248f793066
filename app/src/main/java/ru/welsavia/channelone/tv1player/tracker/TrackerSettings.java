package ru.welsavia.channelone.tv1player.tracker;

/**
 * The viewer id the host app gives for the statistics URLs.
 */
public final class TrackerSettings {
    private static String userId;

    private TrackerSettings() {
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
