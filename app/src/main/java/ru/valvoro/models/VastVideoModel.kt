/*
 * Holds a VAST video ad's optional id, video URL, duration, and its tracking, extension,
 * impression, click and error lists.
 */
package ru.valvoro.models

data class VastVideoModel(
    val adId: String?,
    val videoUrl: String,
    val trackingEvents: List<TrackingEvent>,
    val extensions: List<Extension>,
    val impression: List<String>,
    val creativeDuration: Double,
    val videoClicks: List<VideoClick>,
    val errors: List<String>,
)
