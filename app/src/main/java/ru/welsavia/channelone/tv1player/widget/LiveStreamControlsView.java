/*
 * Live-stream variant of the controls panel, with a progress bar, play and pause buttons, a
 * quality button and a control panel. initialize finds these children and wires their clicks to
 * the actions listener, then starts in the empty state. Each state override first calls the base
 * method, which updates the toolbar, and then sets which children are visible. In TV mode it also
 * moves focus to the button that was shown.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.util.Loggi;

/**
 * A custom View that contains controls for the video playback.
 */
public class LiveStreamControlsView extends BaseVideoControlsView {

    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlPanel;
    private ImageButton qualityButton;

    /**
     * When true, hide() skips everything, including the base toolbar hide, so the controls stay on
     * screen.
     */
    private boolean notHideControls = false;

    /**
     * Only showLoading and showSeekState consult this flag, and hideLoading always hides the bar
     * whatever its value.
     */
    private boolean progressBarIsVisible = true;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize() {
        // super.initialize() runs first so that focus setup and touchSlop are ready. The casts and
        // listener calls below expect all five ids in the inflated layout.
        super.initialize();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        playButton = (ImageButton) findViewById(R.id.play_button);
        pauseButton = (ImageButton) findViewById(R.id.pause_button);
        controlPanel = findViewById(R.id.seek_bar_panel);
        qualityButton = (ImageButton) findViewById(R.id.qualityButton);

        // Each lambda reads actionsListener at click time, so a listener set later through
        // setActionsListener still receives clicks.
        playButton.setOnClickListener(v -> actionsListener.onPlayClick());

        pauseButton.setOnClickListener(v -> actionsListener.onPauseClick());

        qualityButton.setOnClickListener(v -> actionsListener.onQualityClick());

        // Starts with every child hidden but the toolbar shown.
        showEmptyState();
    }


    private void animateBottomMargin(RelativeLayout.LayoutParams layoutParams, int toMargin, View view) {
        // Animates from the current bottomMargin to toMargin over 200 ms, writing into the given
        // LayoutParams and requesting a layout on every frame. For example, 0 to 48 steps the
        // margin toward 48 while easing out.
        ValueAnimator marginAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, toMargin);
        marginAnimator.addUpdateListener(valueAnimator -> {
            layoutParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
            view.requestLayout();
        });
        marginAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        marginAnimator.setDuration(200);
        marginAnimator.start();
    }

    public void setProgressBarVisibility(boolean value) {
        progressBarIsVisible = value;
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (progressBarIsVisible) progressBar.setVisibility(VISIBLE);
        else progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        // INVISIBLE keeps the panel's layout space while loading, whereas the empty state uses
        // GONE and removes it.
        controlPanel.setVisibility(INVISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showSeekState() {
        // Leaves controlPanel as it is, so a seek keeps the current panel visibility while only
        // the buttons are hidden.
        super.showSeekState();
        if (progressBarIsVisible) progressBar.setVisibility(VISIBLE);
        else progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(GONE);
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        controlPanel.setVisibility(VISIBLE);

        // In TV mode focus goes to the visible pause button so that D-pad input lands on it.
        if (isTvPlayer) {
            pauseButton.requestFocus();
        }
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(VISIBLE);

        if (isTvPlayer) {
            playButton.requestFocus();
        }
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the layout stable, so showing the controls again does not shift the
        // surrounding views.
        if (!notHideControls) {
            super.hide();
            Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(INVISIBLE);
            controlPanel.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void disable() {
        // The base method disables only this container, so each child is also disabled here so
        // that it stops reacting.
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        controlPanel.setEnabled(true);
    }
}
