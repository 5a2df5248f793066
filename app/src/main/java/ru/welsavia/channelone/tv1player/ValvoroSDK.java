/*
 * Stores the Application passed to init and sets up shared helpers from it. The logger takes its
 * tag from the app_name string and is switched on only when BuildConfig.DEBUG is true. Then the
 * advertising-id helper and the MAC-address helper singletons are set up, in that order.
 * getInstance returns the stored Application, or the player application's own instance if init has
 * not run.
 */
package ru.welsavia.channelone.tv1player;

import android.app.Application;

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.MacAddressHelper;

public class ValvoroSDK {
    private static Application instance;

    public static void init(final Application app) {
        instance = app;
        initLoggi(app);
        setUpAdvValue(app);
        setUpMacValue();
    }

    public static Application getInstance(){
        // Before init has run and before the player application's onCreate, both sources are null,
        // so this can return null.
        return instance != null ? instance : ValvoroTVPlayerApplication.getInstance();
    }

    private static void initLoggi(final Application app) {
        Loggi.setTag(app.getString(R.string.app_name));
        // With the release BuildConfig shown, DEBUG is false, so logging is turned off.
        Loggi.setIsEnabled(BuildConfig.DEBUG);
    }

    private static void setUpMacValue() {
        MacAddressHelper mMacHelper = MacAddressHelper.getInstance();
        mMacHelper.setupMacAddressString();
    }

    private static void setUpAdvValue(final Application app) {
        AdvertisingIdHelper mAdvIdHelper = AdvertisingIdHelper.getInstance();
        mAdvIdHelper.setupAdvertisingString(app.getApplicationContext());
    }
}
