package ru.welsavia.channelone.tv1player.player;

/**
 * The controls shown over an advert of the legacy ad engine: volume, skip, close and link.
 */
public interface AdVideoPanel extends VideoPanel {

    void setAdvertActionsListener(AdvertActions advertActionsListener);

    void showVolumeButton();

    void showSkipButton();

    void showCloseButton();

    void showSkipText();

    void hideSkipText();

    void showAdvertLinkButton(String linkText, boolean isClickable);

    void hideAdvertLinkButton();

    void showAdvertLinkFrame();

    void hideAdvertLinkFrame();

    interface AdvertActions {
        void onSkipClick();

        void onClickThrough(boolean isByUser);

        void onVolumeClick(boolean isMuted);

        void onCloseClick();
    }
}
