package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;

/**
 * An entry of the panel's video list handed to the fragment builder.
 */
public class PlayListItem implements Serializable {
}
