/*
 * Player states a delegate receives, from no URL to error.
 */
package ru.valvoro.ctc_android_adsdk

enum class PlayerState {
    NotSetURL,
    ReadyToPlay,
    Buffering,
    BufferFinished,
    PlayedToTheEnd,
    Error
}
