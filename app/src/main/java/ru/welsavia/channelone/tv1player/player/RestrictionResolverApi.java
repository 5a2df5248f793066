/*
 * Starts and stops watching restrictions, and receives the stream's current timestamp.
 */
package ru.welsavia.channelone.tv1player.player;

public interface RestrictionResolverApi {
    void startObserveRestrictions();

    void stopObserveRestrictions();

    void setStreamTimeStamp(long currentTimestamp);
}
