/*
 * Reads player fragment arguments from a Bundle and writes them into a PlayerConfiguration through
 * its setters, with one static method per group of settings. Each method does nothing when the
 * Bundle is null, so the configuration keeps its field defaults. For a missing key the Bundle
 * getter returns the fallback given here, and for every boolean flag that fallback matches the
 * field initializer in PlayerConfiguration.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

import ru.welsavia.channelone.tv1player.R;

final class ConfigurationMapper {

    /**
     * Device type, default: not TV
     */
    static void initDeviceType(final Bundle bundle, final PlayerConfiguration configuration) {
        // With a null Bundle, isTvPlayer stays at its field default of false, which is the same
        // value used when the key is absent.
        if (bundle != null) {
            configuration.isTv(bundle.getBoolean(PlayerFragmentArguments.ARG_IS_TV, false));
        }
    }

    /**
     * Player resources
     */
    static void initPlayerControls(final Bundle bundle, final PlayerConfiguration configuration) {
        if (bundle != null) {
            // An absent key falls back to the stock layouts, so a caller only passes a resource id
            // to override them.
            configuration.setResLiveStreamControls(bundle.getInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS,
                    R.layout.layout_live_stream_controls));
            configuration.setResAdControls(bundle.getInt(PlayerFragmentArguments.ARG_RES_AD_CONTROLS, R.layout.layout_ad_controls));
        }
    }

    /**
     * Optional player behaviour
     */
    static void initOptionalPlayerBehaviour(final Bundle bundle, final PlayerConfiguration configuration) {
        if (bundle != null) {
            configuration.setCloseActivityWhenNegative(bundle.getBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, true));
            // The timezone and the CDN domain stay null when their keys are absent.
            configuration.setClientSelectedTimezone(bundle.getString(PlayerFragmentArguments.ARG_TIMEZONE, null));
            // 0xFF000000 is opaque black in ARGB: alpha 0xFF, with red, green and blue all zero.
            configuration.setBackgroundColor(bundle.getInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, 0xFF000000));
            configuration.setCdnDomain(bundle.getString(PlayerFragmentArguments.ARG_CDN_DOMAIN, null));
            configuration.setLogoVisible(bundle.getBoolean(PlayerFragmentArguments.ARG_IS_LOGO_VISIBLE, true));
            configuration.setProgressBarVisible(bundle.getBoolean(PlayerFragmentArguments.ARG_IS_PROGRESS_BAR_VISIBLE, true));
            configuration.setPlayAfterInit(bundle.getBoolean(PlayerFragmentArguments.ARG_IS_PLAY_AFTER_INIT, true));
        }
    }

}
