/*
 * A callback that receives one boolean connection state for Chromecast availability.
 */
package ru.welsavia.channelone.tv1player.cast;

public interface ChromeCastIsAvailableListener {
     void onChromeCastIsAvailableListener(boolean connectionState);
}
