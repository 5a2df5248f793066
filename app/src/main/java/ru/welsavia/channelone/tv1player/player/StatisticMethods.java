package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;

/**
 * Scoring and statistic interface for UI.
 */
@SuppressWarnings("WeakerAccess")
public interface StatisticMethods {

    /**
     * If CDN switching has been occurred, this method returns list of {@link Cdn}
     * otherwise empty list.
     *
     * @return cdn list.
     */
    @NonNull
    List<Cdn> getCdnList();

    /**
     * Get current CDN.
     *
     * @return Current CDN.
     */
    @Nullable
    Cdn getCurrentCdn();

    void clearCdnErrors();

    void clearCdnSwitches();

    void clearBuffering();

    /***
     * Get current video id.
     *
     * @return video id
     */
    int getVideoId();

    /**
     * Get player's video format. Depends on previously set video src order
     *
     * @return format
     */
    String getPlayingVideoFormat();

    /**
     * Returns bitrate of current manifest
     *
     * @return bitrate
     */
    int getBitrate();

    /**
     * Returns the current estimate of the network bandwidth, in bits per second
     *
     * @return bits per second
     */
    long getCurrentBandwidth();

    /**
     * Time from the start of watching.
     *
     * @return time from start watching stamp to now stamp
     */
    int getTimeFromStartWatching();

    /**
     * @return sum time of watching the current video
     */
    int getSummaryWatchTime();

    /**
     * @return stream url
     */
    String getSteamUrl();
}
