/*
 * A callback that receives true when the view becomes visible.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnVisibilityChangeListener {
    void onVisibilityChange(boolean isVisible);
}
