package ru.welsavia.channelone.tv1player.videoPanel;

/**
 * Told when the player's panel is shown or hidden; the fragment only keeps it.
 */
public interface PanelShowCallback {
}
