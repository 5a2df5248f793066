package ru.valvoro.models

/**
 * Ad slot kinds; the names are the ones the ad configuration uses.
 */
enum class RollType {
    preroll,
    prepauseroll,
    pauseroll,
    postroll,
    midroll,
    contentroll
}
