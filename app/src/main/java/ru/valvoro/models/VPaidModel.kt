/*
 * Holds one VPAID ad's content with its layout parameters, click, impression and tracking lists.
 */
package ru.valvoro.models

data class VPaidModel(
    val content: String,
    val parameters: VPaidParameters,
    val extensions: List<Extension>,
    val videoClicks: List<VideoClick>,
    val impressions: List<String>,
    val trackingEvents: List<TrackingEvent>
)
