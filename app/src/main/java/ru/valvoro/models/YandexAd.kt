/*
 * Pairs one Yandex video ad with one media file.
 */
package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd

data class YandexAd(
    val videoAds: VideoAd,
    val mediaFile: MediaFile
)
