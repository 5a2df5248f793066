package ru.valvoro.ctc_android_adsdk.mraid

import ru.valvoro.interfaces.adstate.AdMeta

/**
 * Meta of an MRAID ad.
 */
class MraidMeta : AdMeta
