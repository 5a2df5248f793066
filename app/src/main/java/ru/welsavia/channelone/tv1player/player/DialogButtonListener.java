package ru.welsavia.channelone.tv1player.player;

/**
 * The buttons of the player's error dialog.
 */
public interface DialogButtonListener {
    void onPositivePressed();

    void onNegativePressed();

    void onCancelPressed();
}
