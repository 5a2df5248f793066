package ru.welsavia.channelone.tv1player.widget;

/**
 * The app's toolbar shown and hidden together with the player's panel.
 */
public interface ValvoroPlayerToolbarListener {
    void show();

    void hide();
}
