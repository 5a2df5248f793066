package ru.welsavia.channelone.tv1player.player;

/**
 * Switches between the main video and the restriction replacement.
 */
public interface RestrictionsListener {
    void startRestriction();

    void startMainVideo();

    VideoPlayer.State getPlayerState();
}
