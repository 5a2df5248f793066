/*
 * Serves a VAST model merged from a list of Yandex ads, shown in a lazily built VASTHolderView.
 * getMeta reads the view's meta on the main dispatcher, while getData converts the list inside a
 * GlobalScope coroutine, so any conversion failure is kept in the Deferred and rethrown on await.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST
import ru.valvoro.models.YandexAd

class YandexVASTContentProvider(
        val adList: List<YandexAd>,
        context: Context
) : AdContentProvider<VASTHolderView> {
    companion object {
        fun create(adList: List<YandexAd>, context: Context): YandexVASTContentProvider? {
            return try {
                return YandexVASTContentProvider(adList, context)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * The lazy lambda captures the context constructor parameter, which is not kept as a property.
     */
    private val view: VASTHolderView by lazy {
        VASTHolderView(context)
    }

    override fun adView(): VASTHolderView {
        return view
    }

    override suspend fun getMeta(): Deferred<AdMeta> {
        return GlobalScope.async(Dispatchers.Main) { adView().getMeta() }
    }

    override suspend fun getData(): Deferred<VAST> {
        return GlobalScope.async { return@async VAST.createFromVmap(adList) }
    }
}
