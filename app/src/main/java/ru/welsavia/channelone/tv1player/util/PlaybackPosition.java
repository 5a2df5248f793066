package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

/**
 * A window index and a position in it; the empty position is window 0 at 0 ms.
 */
public class PlaybackPosition implements Serializable {
    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(0, 0);
    }

    public void clearPosition() {
        windowIndex = 0;
        positionMs = 0;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public long getPositionMs() {
        return positionMs;
    }
}
