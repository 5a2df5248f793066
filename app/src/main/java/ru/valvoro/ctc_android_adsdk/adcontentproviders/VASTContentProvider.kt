/*
 * Serves a VAST ad parsed from a DOM node, shown in a lazily built VASTHolderView. getMeta reads
 * the view's meta in a coroutine on the main dispatcher, while getData parses the node before any
 * coroutine starts and returns a Deferred already holding the result.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST

class VASTContentProvider(
        val node: Node,
        private val context: Context
) : AdContentProvider<VASTHolderView> {
    companion object {
        fun create(initData: Node, context: Context): VASTContentProvider? {
            return try {
                return VASTContentProvider(initData, context)
            } catch (e: Exception) {
                null
            }
        }
    }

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
        // Parsing runs in the caller, so any parse exception leaves getData directly rather than
        // through await.
        val vast = VAST.createFromXml(this.node)

        return GlobalScope.async { return@async vast }
    }
}
