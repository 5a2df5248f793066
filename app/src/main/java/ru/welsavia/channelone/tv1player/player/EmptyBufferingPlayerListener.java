/*
 * A BufferingPlayerListener whose four callbacks do nothing, for places where some listener has to
 * be passed.
 */
package ru.welsavia.channelone.tv1player.player;

public class EmptyBufferingPlayerListener implements BufferingPlayerListener {
    @Override public void bufferingStart() { }
    @Override public void bufferingEnd() { }
    @Override public void initBufferingStart() { }
    @Override public void initBufferingEnd() { }
}
