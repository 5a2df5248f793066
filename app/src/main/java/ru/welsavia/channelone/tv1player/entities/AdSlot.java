/*
 * Holds an ad slot's start time and duration, set once in the constructor; equality and hashing
 * both use only the start time, so hash-based collections treat slots with the same start as one.
 */
package ru.welsavia.channelone.tv1player.entities;

public class AdSlot {

    private long startTime;
    private double duration;

    public AdSlot(long startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getDuration() { return duration; }

    @Override
    public String toString() {
        return "Ad starts at - " + startTime + " duration - " + duration;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses startTime only: two slots at the same start with different durations are
        // equal.
        if (obj instanceof AdSlot) {
            return ((AdSlot) obj).getStartTime() == startTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit start time into 32 bits by XORing its high and low halves, the same
        // result Long.hashCode gives, so equal slots always hash alike.
        return (int) (startTime ^ (startTime >>> 32));
    }
}
