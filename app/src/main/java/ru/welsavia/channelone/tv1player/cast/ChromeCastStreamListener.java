package ru.welsavia.channelone.tv1player.cast;

/**
 * Listener notified when a Chrome Cast stream starts or stops
 */
public interface ChromeCastStreamListener {

    /**
     * The stop callback is the counterpart of this start callback.
     */
    void onStreamStart();

    void onStreamStop();
}
