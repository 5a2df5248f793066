/*
 * Drives a SimpleExoPlayer through playWhenReady; isPlaying also needs playbackState to equal
 * Player.STATE_READY.
 */
package ru.valvoro.extensions

import ru.valvoro.interfaces.Player
import com.google.android.exoplayer2.SimpleExoPlayer

fun SimpleExoPlayer.play() {
    playWhenReady = true
}

fun SimpleExoPlayer.pause() {
    playWhenReady = false
}

fun SimpleExoPlayer.isPlaying(): Boolean {
    return playWhenReady && playbackState == Player.STATE_READY
}
