package ru.welsavia.channelone.tv1player.player;

/**
 * Buffering of the main video: the first buffering after a start and later stalls.
 */
public interface BufferingPlayerListener {
    void bufferingStart();

    void bufferingEnd();

    void initBufferingStart();

    void initBufferingEnd();
}
