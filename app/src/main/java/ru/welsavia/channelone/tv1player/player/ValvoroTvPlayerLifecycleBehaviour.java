package ru.welsavia.channelone.tv1player.player;

/**
 * How the player follows the fragment's life: hidden or shown, back from the background, picture
 * in picture.
 */
public interface ValvoroTvPlayerLifecycleBehaviour {
    void setHiddenState(boolean isHidden);

    void resumeFromBackground();

    void hidePlayer();

    void setIsInPictureOnPicture(boolean isInPictureOnPicture);
}
