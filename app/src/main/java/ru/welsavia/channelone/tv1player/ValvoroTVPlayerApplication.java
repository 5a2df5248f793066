package ru.welsavia.channelone.tv1player;

import androidx.multidex.MultiDexApplication;

/**
 * Valvoro TV Player Application class.
 */
public class ValvoroTVPlayerApplication extends MultiDexApplication {
    private static ValvoroTVPlayerApplication INSTANCE;

    /**
     *  Initialization.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate and before ValvoroSDK.init, so the SDK's fallback lookup
        // already sees it.
        INSTANCE = this;
        ValvoroSDK.init(this);

    }

    public static ValvoroTVPlayerApplication getInstance() {
        return INSTANCE;
    }
}
