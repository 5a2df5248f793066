/*
 * Lists native capabilities the ad can be told are supported. Each subclass carries the name that
 * setSupportedFeature writes into mraid.setSupports. The name has a default per subclass but can
 * be overridden at construction. Calendar and StorePicture also carry a handler function taking
 * Any.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

sealed class SupportedNativeFeature(val mraidName: String) {
    class Sms(mraidName: String = "sms") : SupportedNativeFeature(mraidName)
    class Phone(mraidName: String = "tel") : SupportedNativeFeature(mraidName)
    class Calendar(mraidName: String = "calendar", val cv : (Any)-> Unit) : SupportedNativeFeature(mraidName)
    class StorePicture(mraidName: String = "storePicture", val method : (Any)-> Unit) : SupportedNativeFeature(mraidName)
    class InlineVideo(mraidName: String = "inlineVideo") : SupportedNativeFeature(mraidName)
    class Vpaid(mraidName: String = "vpaid") : SupportedNativeFeature(mraidName)
    class Location(mraidName: String = "location") : SupportedNativeFeature(mraidName)
}
