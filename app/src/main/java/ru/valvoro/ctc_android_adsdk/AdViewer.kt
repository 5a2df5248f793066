/*
 * Drives one ad through a chain of lazily created coroutines: the content provider from
 * preprocessDeferred, then its data, the view prepared with that data, its meta, attaching the
 * view to the inline container, playing it, and detaching it again. Each stage awaits the previous
 * stage's Deferred through the AdViewer it receives, so touching a later stage starts every
 * earlier one. prepareAd stops at the meta stage, while playAd runs the whole chain.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

import com.yandex.mobile.ads.video.ValvoroAdViewerPreProcessorImpl

class AdViewer {
    /**
     * This stage starts only when something awaits it. Every later stage, restoreAd and cancel
     * share this one view.
     */
    internal val viewDeferred by lazy { GlobalScope.async (
        start = CoroutineStart.LAZY
    ) {
        createViewDeferred(this@AdViewer)
    } }

    internal val dataDeferred: Deferred<Any?> by lazy { return@lazy GlobalScope.async {
        createDataDeferred(this@AdViewer)
    } }

    internal val stateDeferred by lazy { GlobalScope.async {
        createStateDeferred(this@AdViewer)
    } }

    internal val prePlayDeferred by lazy { GlobalScope.async {
        createPrePlayDeferred(this@AdViewer)
    } }

    internal val playDeferred by lazy { GlobalScope.async {
        createPlayDeferred(this@AdViewer)
    } }

    /**
     * Only playAd can reach this stage. Its first access creates it and, through its awaits, every
     * earlier stage.
     */
    private val postPlayDeferred by lazy { GlobalScope.async {
        createPostPlayDeferred(this@AdViewer)
    } }

    lateinit var adSettings: AdSettings
    lateinit var preprocessDeferred: Deferred<AdContentProvider<*>?>

    /**
     * Both constructors read this value, so inlineView() must already return a ViewGroup when an
     * AdViewer is built. Otherwise the cast throws.
     */
    internal val context: Context get() {
        val container = adSettings.inlineView() as ViewGroup

        return container.context ?: throw Throwable("You must specify a view to display ads")
    }

    constructor(adSettings: AdSettings, url: String = "") {
        this.adSettings = adSettings

        this.adSettings.adShowConfirmation = adSettings.adShowConfirmation ?: getDefaultImplementation(context)

        // Preprocessing gives up after 5 seconds and yields null
        preprocessDeferred = GlobalScope.async {
            withTimeoutOrNull(5_000)
            {
                ValvoroAdViewerPreProcessorImpl(context, adSettings).preprocess(url)
            }
        }
    }

    constructor(adSettings: AdSettings, pageId: String, categoryId: String?, params: Map<String, String>, adBreakTypesFilter: List<String> = listOf()) {
        this.adSettings = adSettings

        this.adSettings.adShowConfirmation = adSettings.adShowConfirmation ?: getDefaultImplementation(context)

        // Unlike the url constructor, no withTimeoutOrNull wraps this call.
        preprocessDeferred = GlobalScope.async {
            preprocessPage(pageId, params, categoryId, adBreakTypesFilter)
        }
    }

    /**
     * Completes after the view has been removed, whether playback finished, threw, or there was no
     * banner.
     */
    fun playAd(): Deferred<Unit> {
        return postPlayDeferred
    }

    /**
     * Yields NoBannerMeta when there is no provider or no meta. It never attaches or plays the
     * view.
     */
    fun prepareAd(): Deferred<AdMeta?> {
        return stateDeferred
    }

    /**
     * Moves the prepared view into the inline container and plays it again. If there is no view,
     * it does nothing.
     */
    fun restoreAd() {
        GlobalScope.launch(Dispatchers.Main)
        {
            val view = viewDeferred.await() ?: return@launch

            (view as? View)?.let {
                val parent = it.parent as? ViewGroup

                parent?.removeView(it)
            }

            val inlineView = adSettings.inlineView() as ViewGroup
            inlineView.addView(view as View)

            view.play()
        }
    }

    /**
     * Releases the view before taking it out of its parent.
     */
    fun cancel() {
        GlobalScope.launch(Dispatchers.Main) {
            (viewDeferred.await()).also {
                it?.release()

                (it as? View)?.let {
                    val parent = it.parent

                    (parent as? ViewGroup)?.removeView(it)
                }
            }
        }
    }

    /**
     * Used when no ad show confirmation was supplied in the settings. The callback gets true for
     * the positive button and false for the negative; cancelling without either calls nothing.
     */
    private fun getDefaultImplementation(context: Context): ((Boolean) -> Unit) -> Unit = { callback ->
        AlertDialog.Builder(context)
            .setTitle(R.string.go_to_ad_site)
            .setPositiveButton(R.string.ad_dialog_positive) { _, _ -> callback.invoke(true) }
            .setNegativeButton(R.string.ad_dialog_negative) { _, _ -> callback.invoke(false) }
            .create().show()
    }

    internal suspend fun removeView () {
        val view = viewDeferred.await() as? View

        withContext(Dispatchers.Main) {
            view.detachFromParent()
        }
    }
}

// Waits for the ad data and the content provider, then prepares the provider's view on the main thread.
internal suspend fun createViewDeferred(viewer: AdViewer): AdView? {
    val data = viewer.dataDeferred.await()
    // Both this stage and the data stage await the same preprocessed provider.
    val provider = viewer.preprocessDeferred.await() as AdContentProvider<*>?
    val view = provider?.adView()
    // prepare runs on the main thread, while the awaits above may run on any GlobalScope thread.
    withContext(Dispatchers.Main) {
        view?.prepare(data, viewer.adSettings)
    }
    return view
}

internal suspend fun createDataDeferred(adView: AdViewer): Any? {
    val provider: AdContentProvider<*> = adView.preprocessDeferred.await() ?: return null
    return provider.getData().await()
}

internal suspend fun createStateDeferred(viewer: AdViewer): AdMeta = withContext(Dispatchers.Main) {
    // The view is only awaited here to fix the order: meta is requested after the view is
    // prepared.
    viewer.viewDeferred.await()
    val contentProvider = viewer.preprocessDeferred.await() as AdContentProvider<*>?
    contentProvider?.getMeta()?.await() ?: NoBannerMeta
}

internal suspend fun createPrePlayDeferred(viewer: AdViewer): AdView? {
    val meta = viewer.stateDeferred.await()
    val view = viewer.viewDeferred.await()

    // For example, with no provider the meta is NoBannerMeta, so this returns null.
    // createPlayDeferred then plays nothing, and createPostPlayDeferred still calls removeView.
    if (meta is NoBannerMeta) return null
    (viewer.adSettings.inlineView() as ViewGroup).let { parent ->
        withContext(Dispatchers.Main) {
            parent.addView(view as View)
        }
    }
    return view
}

internal suspend fun createPlayDeferred(adView: AdViewer): Unit? {
    val view: AdView = adView.prePlayDeferred.await() ?: return null
    return view.play()
}

internal suspend fun createPostPlayDeferred(viewer: AdViewer) {
    // Any Exception from playback is swallowed, so the playAd Deferred completes normally. The
    // finally block always detaches the view.
    try {
        viewer.playDeferred.await()
    } catch (e: Exception) {
        Unit
    } finally {
        withContext(Dispatchers.Main) {
            viewer.removeView()
        }
    }
}
