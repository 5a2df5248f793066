/*
 * Sorts an ExoPlayer Format into Low, Middle or High quality by bitrate, copying its height, width
 * and bitrate into the result.
 */
package ru.welsavia.channelone.tv1player.mappers

import com.google.android.exoplayer2.Format

import ru.welsavia.channelone.tv1player.entities.Quality

fun Format.toQuality(): Quality = when {
    // Both limits are inclusive, so a bitrate equal to LOW_QUALITY_BITRATE is Low rather than
    // Middle.
    bitrate <= Quality.LOW_QUALITY_BITRATE -> Quality.Low(height, width, bitrate)
    bitrate <= Quality.HIGH_QUALITY_BITRATE -> Quality.Middle(height, width, bitrate)
    else -> Quality.High(height, width, bitrate)
}
