/*
 * A callback that receives true when the view is full screen.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnFullScreenChangeListener {
    void onFullScreenChange(boolean isFullScreen);
}
