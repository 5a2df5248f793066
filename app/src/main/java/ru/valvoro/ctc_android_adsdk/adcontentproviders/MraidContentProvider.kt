/*
 * Wraps ad markup for a MraidView: the factory turns a rejected markup check into null, the view
 * is built lazily on its first adView call, and getMeta and getData each start a GlobalScope
 * coroutine whose Deferred carries the view's meta or the raw markup.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class MraidContentProvider(
        private val initData: String,
        val context: Context
) : AdContentProvider<MraidView> {
    companion object {
        /**
         * For example "<div>ad</div>" has neither substring, so init throws and this returns null.
         */
        fun create(initData: String, context: Context): MraidContentProvider? {
            return try {
                return MraidContentProvider(initData, context)
            } catch (e: Exception) {
                null
            }
        }
    }

    // Only markup that loads mraid.js or contains a script is accepted
    init {
        when {
            !initData.contains("mraid.js") && !initData.contains("<script") -> throw Exception()
        }
    }

    private val mraidView: MraidView by lazy {
        MraidView(this.context)
    }

    override fun adView(): MraidView {
        return this.mraidView
    }

    override suspend fun getMeta(): Deferred<AdMeta> =
            GlobalScope.async { adView().getMeta() }

    override suspend fun getData(): Deferred<Any> = GlobalScope.async { initData }
}
