package ru.welsavia.channelone.tv1player.cast;

import java.io.Serializable;

/**
 * A found cast device as the device dialog lists it.
 */
public class ChromeCastDeviceViewModel implements Serializable {
    public final String name;
    public final String title;
    public final String address;

    public ChromeCastDeviceViewModel(String name, String title, String address) {
        this.name = name;
        this.title = title;
        this.address = address;
    }
}
