package ru.welsavia.channelone.tv1player.player;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

/**
 * The height of the system navigation bar, from the system's own dimension.
 */
class SystemUiBarSize {
    private final Resources resources;

    SystemUiBarSize(FragmentActivity activity) {
        resources = activity.getResources();
    }

    int getNavigationBarHeight() {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
