package ru.welsavia.channelone.tv1player.entities;

/**
 * A track of a track group and its bitrate (bits per second); negative indexes mean not found.
 */
public class TrackIndex {
    private final int groupIndex;
    private final int trackIndex;
    private final int bitrate;

    public TrackIndex(int groupIndex, int trackIndex, int bitrate) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.bitrate = bitrate;
    }

    public boolean isGroupFound() {
        return groupIndex >= 0;
    }

    public boolean isTrackFound() {
        return trackIndex >= 0;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getBitrateKbs() {
        return bitrate / 1024;
    }
}
