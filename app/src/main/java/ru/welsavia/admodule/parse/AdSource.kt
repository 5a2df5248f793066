package ru.welsavia.admodule.parse

/**
 * A media file of an advert and its bitrate in bits per second.
 */
class AdSource(val url: String, val bitrate: Int)
