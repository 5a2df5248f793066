/*
 * Declares the overlay a presenter drives. Its state methods switch the look between loading,
 * seek, empty, play, pause and stop. Setters feed it times, buffering, mute and advert labels.
 * Button presses go back through the Actions listener. Two constant no-op objects let callers
 * install a listener that ignores every event instead of passing null.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The controls shown over the video: states, times and the listener of its buttons.
 */
public interface VideoPanel {

    /**
     * Shared stateless instance, so one object can serve every panel that needs to ignore
     * interactions.
     */
    Actions emptyActionsListener = new Actions() {
        @Override public void onStartInteractionWithPanel() { }
        @Override public void onStopInteractionWithPanel(boolean isClick) { }
        @Override public void onContinueInteractionWithPanel() { }
        @Override public void onPlayClick() { }
        @Override public void onPauseClick() { }
        @Override public void onQualityClick() { }
    };

    ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
        @Override public void show() { }
        @Override public void hide() { }
    };

    void showLoading();

    void hideLoading();

    void showSeekState();

    void showEmptyState();

    void showPlayState();

    void showPauseState();

    void showStopState();

    void gone();

    void hide();

    void show();

    void disable();

    void enable();

    /**
     * Takes current before total; VideoPanelPresenter swaps the order that
     * PlayerCallbacks.updateTimeInfo uses.
     */
    void setTimeInfo(int current, int total);

    void setSkipTimeInfo(int current, int total);

    void setBufferInfo(int total);

    void showPreviousButton();

    void hidePreviousButton();

    void showNextButton();

    void hideNextButton();

    boolean isVisible();

    void setActionsListener(Actions actionsListener);

    void isTvPlayer(boolean bIsTv);

    void setToolbarControl(ValvoroPlayerToolbarListener listener);

    void showMuteState(boolean muted);

    void hideAdvertLabel();

    void showAdvertLabel(int total, int order);

    interface Actions {
        void onStartInteractionWithPanel();

        /**
         * VideoPanelPresenter ignores isClick and schedules hiding the same way for either value.
         */
        void onStopInteractionWithPanel(boolean isClick);

        void onContinueInteractionWithPanel();

        void onPlayClick();

        void onPauseClick();

        void onQualityClick();
    }
}
