package ru.welsavia.admodule.parse

/**
 * The AdFox user id.
 */
data class Lpdid(val value: String?)
