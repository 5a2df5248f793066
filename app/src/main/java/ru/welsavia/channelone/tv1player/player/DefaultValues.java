package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Shared fallback values; times are in milliseconds. PlayerConfiguration uses the ad refresh
 * period (20 000 ms = 20 s) and the connect and read timeouts (10 s, 15 s) when the remote value
 * is 0. The -1 buffering mark stands for a buffer value the remote config leaves null.
 */
public class DefaultValues {
    /**
     * Default time for one ad schedule refresh period
     */
    public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD = 20_000;
    /**
     * The minimum time that must elapse before a next ad schedule refresh action
     */
    static final int MIN_AD_SCHEDULE_REFRESH_PERIOD = 10_000;
    /**
     * Default timeout for play midroll on video start
     */
    public static final long DEFAULT_MIDROLL_TIMEOUT = 30_000;
    /**
     * Hide panel after 3 seconds
     */
    static final int HIDE_PANEL_TIME_IN_MILLIS = 3000;
    /**
     * If display stream video is one-time then once use same urls and sleep after this triggered
     */
    static final int ONE_TYPE_STREAM_MAX_ERRORS_COUNT = 5;
    /**
     * Default cookie policy
     * ACCEPT_ORIGINAL_SERVER - deny third party cookies.
     */
    static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    /**
     * Default connect to url timeout.
     */
    static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
    /**
     * Default read from connection timeout.
     */
    static final int DEFAULT_READ_TIMEOUT = 15_000;

    /**
     * One url max tries, default: 1.
     */
    static final int DEFAULT_URL_MAX_TRIES = 1;

    /**
     * Notify server about restrictions error period
     */
    public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD = 60_000;
    /**
     * Minimum period to notify server about restrictions error
     */
    public static final long MIN_RESTRICTIONS_SCHEDULE_PERIOD = 10_000;

    /**
     * Default streaming buffering mark, -1 when not set.
     */
    public static final int DEFAULT_STREAM_BUFFERING_MARK = -1;

    /**
     * Valvoro [BUFFERING POLICY] minBufferSec. Minimum buffer time in MS.
     * The default minimum duration of media that the player will attempt to ensure is buffered at
     * all times, in milliseconds.
     */
    public static final int DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE = 4_000;

    /**
     * Valvoro [BUFFERING POLICY] maxBufferSec. Maximum buffer time in MS.
     * The default maximum duration of media that the player will attempt to buffer, in milliseconds.
     */
    public static final int DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE = 5_000;

    /**
     * Valvoro [BUFFERING POLICY] bufferForPlaybackSec.
     * The default duration of media that must be buffered for playback to start or resume following a user action such as a seek, in milliseconds.
     */
    public static final int DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK = 1_500;


    /**
     * Valvoro [BUFFERING POLICY] bufferAfterRebufferSec.
     * The default duration of media that must be buffered for playback to resume after a rebuffer, in milliseconds.
     * A rebuffer is defined to be caused by buffer depletion rather than a user action.
     */
    public static final int DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER = 3_000;

    static {
        // Runs once when the class is initialised, so the shared cookie manager has its policy
        // before any code can read the field. Every user shares this one instance and its cookie
        // store.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
