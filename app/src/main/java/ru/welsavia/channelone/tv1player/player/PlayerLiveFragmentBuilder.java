package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.PlayListItem;

import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_IS_PLAY_AFTER_INIT;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_PANEL_PLAY_LIST;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS;
import static ru.welsavia.channelone.tv1player.player.PlayerFragmentArguments.ARG_TIMEZONE;

/**
 * Adds the live-stream arguments: remote config URL, panel playlist, controls layout, timezone and
 * auto play.
 */
@SuppressWarnings("WeakerAccess")
public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * Create player with remote valvoroConfig
     *
     * @param remoteConfigUrl config url
     */
    public void buildWithRemoteConfig(final String remoteConfigUrl) {
        bundle.putString(ARG_REMOTE_CONFIG_URL, remoteConfigUrl);
    }

    public void addPanelVideoList(final ArrayList<PlayListItem> playList) {
        if (bundle != null) {
            // The ArrayList type is kept because the list goes in as Serializable; its items must
            // be Serializable too for the bundle to be written out.
            bundle.putSerializable(ARG_PANEL_PLAY_LIST, playList);
        }
    }

    public void addCustomControlsResource(final @LayoutRes Integer resourceId) {
        if (bundle != null) {
            bundle.putInt(ARG_RES_LIVE_STREAM_CONTROLS, resourceId);
        }
    }

    /**
     * A null timezone is stored as null, which reads the same as never calling this.
     */
    public void setTimezone(final String timezone) {
        if (bundle != null) {
            bundle.putString(ARG_TIMEZONE, timezone);
        }
    }

    /**
     * Set to true to play the video (when ready) as soon as player on playback skin fragment initialization complete
     * @param play true if need to play automatically
     */
    public void playAfterInit(final boolean play) {
        // If this is never called, the mapper treats auto play as on.
        if (bundle != null) {
            bundle.putBoolean(ARG_IS_PLAY_AFTER_INIT, play);
        }
    }
}
