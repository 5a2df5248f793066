/*
 * Tracks the state of one stream source: whether it is the active one, running buffering and error
 * counts, and the last bandwidth reported to it.
 */
package ru.welsavia.channelone.tv1player.entities;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * A stream source the player has played from, with its buffering and error counts and the last
 * measured bandwidth.
 */
public class Cdn {
    private final SourceInfo sourceInfo;
    private boolean active;
    /**
     * The buffering and error counts grow by one per increment call and drop to zero through their
     * clear methods.
     */
    private int bufferingCount;
    private int errorCount;
    private int switchCount;
    /**
     * Keeps whatever value setBandwidth last received; it starts at 0.
     */
    private long bandwidth;

    public Cdn(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void incrementBuffering() {
        bufferingCount++;
    }

    public void incrementError() {
        errorCount++;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void clearError() {
        errorCount = 0;
    }

    public void clearSwitcher() {
        switchCount = 0;
    }

    public void clearBuffering() {
        bufferingCount = 0;
    }
}
