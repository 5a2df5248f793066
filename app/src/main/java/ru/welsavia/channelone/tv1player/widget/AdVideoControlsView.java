/*
 * Shows the controls over an advert and passes taps on them to an AdvertActions listener set
 * through setAdvertActionsListener. initialize looks up the six views and wires their clicks.
 * show() resets mute and hides every control. After that the ad panel reveals or hides each
 * control through the matching method and feeds the skip countdown with the current positions.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;

/**
 * The controls over an advert of the legacy ad engine: volume, skip with its countdown, close,
 * the advertiser's link and a frame over the video that opens it.
 */
public class AdVideoControlsView extends BaseVideoControlsView implements AdVideoPanel {
    /**
     * A no-op listener used whenever none is set, so the click handlers need no null check.
     */
    private static final AdvertActions emptyAdvertActions = new AdvertActions() {
        @Override public void onSkipClick() { }
        @Override public void onClickThrough(boolean isByUser) { }
        @Override public void onVolumeClick(boolean isMuted) { }
        @Override public void onCloseClick() { }
    };

    private AdvertActions advertActions = emptyAdvertActions;
    private View volumeButton;
    private View skipButton;
    private TextView skipText;
    private View closeButton;
    private TextView linkButton;
    private View linkFrame;
    /**
     * The mute state is kept here, not read from the player. show() resets it to false, so the
     * first volume tap after show always reports true.
     */
    private boolean muted;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        super.initialize();
        volumeButton = findViewById(R.id.ad_volume_button);
        skipButton = findViewById(R.id.ad_skip_button);
        skipText = findViewById(R.id.ad_skip_text);
        closeButton = findViewById(R.id.ad_close_button);
        linkButton = findViewById(R.id.ad_link_button);
        linkFrame = findViewById(R.id.ad_link_frame);
        // The flag is flipped before the call, so the listener receives the new state.
        volumeButton.setOnClickListener(v -> {
            muted = !muted;
            advertActions.onVolumeClick(muted);
        });
        skipButton.setOnClickListener(v -> advertActions.onSkipClick());
        closeButton.setOnClickListener(v -> advertActions.onCloseClick());
        // The link button and the frame over the video both report a user click-through.
        linkButton.setOnClickListener(v -> advertActions.onClickThrough(true));
        linkFrame.setOnClickListener(v -> advertActions.onClickThrough(true));
    }

    @Override
    public void setAdvertActionsListener(AdvertActions advertActionsListener) {
        // Passing null restores the no-op listener instead of storing null.
        advertActions = advertActionsListener != null ? advertActionsListener : emptyAdvertActions;
    }

    /**
     * The advert's controls start hidden each time the panel is shown for a new advert.
     */
    @Override
    public void show() {
        super.show();
        muted = false;
        // All six controls go, including the link frame, so nothing from the previous advert stays
        // clickable.
        for (View view : new View[]{volumeButton, skipButton, skipText, closeButton, linkButton, linkFrame}) {
            view.setVisibility(GONE);
        }
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(VISIBLE);
    }

    @Override
    public void showSkipButton() {
        skipButton.setVisibility(VISIBLE);
    }

    @Override
    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public void showSkipText() {
        skipText.setVisibility(VISIBLE);
    }

    @Override
    public void hideSkipText() {
        skipText.setVisibility(GONE);
    }

    /**
     * Shows the seconds left until the advert can be skipped.
     */
    @Override
    public void setSkipTimeInfo(int skipTimeMs, int positionMs) {
        // This is a ceiling division. With skipTimeMs 5000 and positionMs 3200, (1800 + 999) /
        // 1000 gives 2. Once the position is past the skip time, for example 7000, (-2000 + 999) /
        // 1000 gives -1, and max clamps it to 0.
        int secondsLeft = Math.max(0, (skipTimeMs - positionMs + 999) / 1000);
        skipText.setText(getResources().getString(R.string.video_skip_countdown, secondsLeft));
    }

    @Override
    public void showAdvertLinkButton(String linkText, boolean isClickable) {
        linkButton.setText(linkText);
        // When isClickable is false, the button still shows its text but ignores taps.
        linkButton.setEnabled(isClickable);
        linkButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkButton() {
        linkButton.setVisibility(GONE);
    }

    @Override
    public void showAdvertLinkFrame() {
        linkFrame.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkFrame() {
        linkFrame.setVisibility(GONE);
    }
}
