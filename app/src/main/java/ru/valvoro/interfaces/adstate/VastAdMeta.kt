package ru.valvoro.interfaces.adstate

/**
 * Meta of a VAST ad; an exclusive ad is the only one shown in its slot.
 */
open class VastAdMeta(val isExclusive: Boolean) : AdMeta
