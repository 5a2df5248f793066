package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.core.DelayedArray
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

internal class VASTHolderViewPlayAds2(private val holder: VASTHolderView) : () -> DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit>> {
    override fun invoke() = holder.vastAds.map {
        GlobalScope.async {
            // A null inline plays nothing, and the Deferred still completes with Unit.
            it.await()?.let { inline ->
                inline.creatives
                    .filterIsInstance<Creative.Linear>()
                    .filter { creative ->
                        creative.hasMRAID || creative.hasVPAID || creative.hasVideo
                    }
                    .forEach { creative ->
                        if (creative.hasVideo)
                            // Video wins over MRAID, and MRAID over VPAID, when a creative has
                            // several.
                            holder.launchVideoView(inline, holder.makeVastVideoModel(inline, creative))
                        else if (creative.hasMRAID)
                            // first() throws if an MRAID creative has no media files.
                            holder.launchMraid(inline, creative.mediaFiles.first().url)
                        else if (creative.hasVPAID)
                            holder.launchVPaidView(holder.makeVpaidModel(inline, creative))
                        else
                            holder.multicast { listener -> listener.onAdError(holder) }
                    }
            }
            // The explicit Unit keeps the result Deferred<Unit> whatever the let returns.
            Unit
        }
    }
}
