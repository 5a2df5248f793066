package ru.valvoro.interfaces.adstate

/**
 * What is known about an ad before it is played.
 */
interface AdMeta
