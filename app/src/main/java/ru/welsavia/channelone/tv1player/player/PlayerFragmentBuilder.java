/*
 * Collects player fragment arguments in a Bundle, with one setter per option, and getResult hands
 * that Bundle to ValvoroTVPlayerFragment.createNewInstance. Options never set leave their key
 * absent, so ConfigurationMapper's fallbacks apply. Subclasses add their own keys to the same
 * protected Bundle.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_BACKGROUND_COLOR;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_CDN_DOMAIN;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_IS_LOGO_VISIBLE;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_IS_PROGRESS_BAR_VISIBLE;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_IS_TV;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_RES_AD_CONTROLS;

@SuppressWarnings({"WeakerAccess"})
class PlayerFragmentBuilder {

    // Protected so that subclasses write into the same Bundle; the initializer makes a new builder
    // usable without calling newBuilder first.
    protected Bundle bundle = new Bundle();

    public void newBuilder() {
        // Drops every key set so far by swapping in a fresh Bundle.
        bundle = new Bundle();
    }

    public void setCloseFragmentWhenExitPressed(final boolean closeWhenExitPressed) {
        bundle.putBoolean(ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, closeWhenExitPressed);
    }

    public void addCustomAdControlsResource(final @LayoutRes Integer resourceId) {
        // The Integer is unboxed for putInt, so passing null throws NullPointerException.
        bundle.putInt(ARG_RES_AD_CONTROLS, resourceId);
    }

    public void setIsTvPlayer(final boolean isTvPlayer) {
        bundle.putBoolean(ARG_IS_TV, isTvPlayer);
    }

    public void setBackgroundColor(final @ColorInt int backgroundColor) {
        bundle.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
    }

    public void setCdnDomain(final @NonNull String cdnDomain) {
        bundle.putString(ARG_CDN_DOMAIN, cdnDomain);
    }

    /**
     * Show or hide logo of player.
     *
     * @param visible true if show, default: true.
     */
    public void isValvoroLogoVisible(final boolean visible) {
        bundle.putBoolean(ARG_IS_LOGO_VISIBLE, visible);
    }

    /**
     * Show or hide progress bar.
     *
     * @param visible true if show, default: true.
     */
    public void isProgressBarVisible(final boolean visible) {
        bundle.putBoolean(ARG_IS_PROGRESS_BAR_VISIBLE, visible);
    }

    public ValvoroTVPlayerFragment getResult() {
        // The builder keeps the same Bundle after this call, so without newBuilder a second
        // getResult starts from every key set before.
        return ValvoroTVPlayerFragment.createNewInstance(bundle);
    }
}
