/*
 * Base controls panel that turns raw touch and key input into start, continue and stop interaction
 * callbacks on a VideoPanel.Actions listener. It also forwards the play, pause, seek, empty and
 * stop states to a toolbar listener. isTvPlayer switches between touch handling and key handling.
 * isVisible records the toolbar's shown or hidden state, not the View's own visibility. Most state
 * methods are empty hooks for subclasses.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

/**
 * A custom View that contains controls for the video playback.
 */
class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Starts as emptyActionsListener, and the setter and gone() put that listener back instead of
     * null, so callbacks can be made without null checks.
     */
    protected VideoPanel.Actions actionsListener = emptyActionsListener;
    protected ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
    private boolean isVisible = false;

    /**
     * Read by initialize() from onFinishInflate, so it must be set before inflation finishes to
     * skip the focus and click setup. Setting it later has no effect on that setup.
     */
    protected boolean isTvPlayer = false;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    protected void initialize() {
        if (!isTvPlayer) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
        }
        // Cached here because processTouchEvent compares movement against it on every ACTION_MOVE.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean isClick;
    private float downX;
    private float downY;
    private float touchSlop;

    /**
     * An ACTION_DOWN opens a gesture and assumes a click. Any move reaching touchSlop on either
     * axis turns it into a drag. ACTION_UP or ACTION_CANCEL reports whether it stayed a click. For
     * example, with touchSlop 16, a down at (100,100) and a move to (110,118) give a distance of
     * 18, so the gesture is not a click.
     */
    protected void processTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            // Raw screen coordinates are used so that the distance stays right even when the view
            // itself moves during the gesture.
            downX = event.getRawX();
            downY = event.getRawY();

            actionsListener.onStartInteractionWithPanel();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveDistance = calculateMaxDistance(event);
            if (moveDistance >= touchSlop) {
                isClick = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }

    /**
     * In TV mode every key event, both down and up, reports continued interaction before normal
     * dispatch to the focused child.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isTvPlayer) {
            actionsListener.onContinueInteractionWithPanel();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * In TV mode a key press counts as an interaction that starts and ends at once, and it is
     * never treated as a click.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isTvPlayer) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                actionsListener.onStartInteractionWithPanel();
            }
            actionsListener.onStopInteractionWithPanel(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    private float calculateMaxDistance(MotionEvent event) {
        // Takes the larger of the horizontal and vertical offsets instead of the straight-line
        // distance.
        return Math.max(Math.abs(downX - event.getRawX()), Math.abs(downY - event.getRawY()));
    }

    /**
     * Touch tracking runs before super dispatch, so the panel sees every event even when a child
     * button consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isTvPlayer) {
            processTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showSeekState() {
        // Each show*State method marks the toolbar visible and shows it, and subclasses add their
        // own button layout on top.
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + getClass().getSimpleName());
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showStopState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void gone() {
        // Hides the view and detaches the caller's actions listener, so no further interaction
        // callbacks reach it until setActionsListener is called again.
        setVisibility(GONE);
        actionsListener = emptyActionsListener;
    }

    @Override
    public void hide() {
        isVisible = false;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.hide();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void setTimeInfo(int current, int total) {
    }

    @Override
    public void setSkipTimeInfo(int current, int total) {
    }

    @Override
    public void setBufferInfo(int total) {
    }

    @Override
    public void showPreviousButton() {
    }

    @Override
    public void hidePreviousButton() {
    }

    @Override
    public void showNextButton() {
    }

    @Override
    public void hideNextButton() {
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setActionsListener(Actions actionsListener) {
        if (actionsListener != null) {
            this.actionsListener = actionsListener;
        } else {
            this.actionsListener = emptyActionsListener;
        }
    }

    @Override
    public void isTvPlayer(boolean bIsTv) {
        isTvPlayer = bIsTv;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener listener) {
        if (listener != null) {
            valvoroPlayerToolbarListener = listener;
        } else {
            valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
        }
    }

    @Override
    public void showMuteState(boolean muted) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void hideAdvertLabel() {
        View advertLabelView = findViewById(R.id.advert_label);
        if (advertLabelView != null) advertLabelView.setVisibility(GONE);

        View timeTextView = findViewById(R.id.time_text);
        if (timeTextView != null) timeTextView.setVisibility(GONE);
    }

    @Override
    public void showAdvertLabel(int total, int order) {
        TextView advertLabelView = (TextView) findViewById(R.id.advert_label);
        if (advertLabelView != null) {
            String advLabelText = getResources().getString(R.string.video_advert_label)
                    + " " + (order + 1) + "/" + total;
            advertLabelView.setText(advLabelText);
            advertLabelView.setVisibility(VISIBLE);
        }

        View timeTextView = findViewById(R.id.time_text);
        if (timeTextView != null) timeTextView.setVisibility(VISIBLE);
    }
}
