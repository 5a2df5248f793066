/*
 * Hosts a sequence of VAST ads and plays them in order inside this frame, showing video, MRAID or
 * VPAID creatives. After prepare() collects the ads, lazy deferred chains build on one another:
 * vastAds unwraps each ad to its InLine form, playAds turns each result into playback, and
 * vastMetas and metaPromise derive the meta. play() and getMeta() only await these chains, so
 * prepare() must run first. Every coroutine is a child of one SupervisorJob, which release()
 * cancels.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import java.util.UUID

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import ru.lorveren.ctc_android_adsdk.view.VASTVideoView
import ru.valvoro.core.DelayedArray
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdView
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.MediaFile
import ru.valvoro.models.VAST
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VPaidParameters
import ru.valvoro.models.VPaidViewMode
import ru.valvoro.models.VastVideoModel

class VASTHolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : FrameLayout(context,
	attrs,
	defStyleAttr),
	AdView {

	/**
	 * Releases the current child view first, then cancels every pending fetch and playback started
	 * under the job.
	 */
	override fun release() {
		currentAdView?.release()
		job.cancel()
	}

	private lateinit var vast: VAST
	/**
	 * Sent with every vastProcessingListener callback, so all events of this holder share one
	 * identifier.
	 */
	private val sessionId: String = UUID.randomUUID().toString()

	/**
	 * A SupervisorJob, so one failing fetch or playback does not cancel its sibling coroutines.
	 */
	private val job = SupervisorJob()


	override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate<AdViewListener>()

	private var settings: VastSettings? = null
	/**
	 * Read only once, when vastAds is first built; an iterator that is still null then gives an
	 * empty ad list.
	 */
	private var adIterator: Iterator<Ad>? = null
	private var currentAdView: AdView? = null


	init {
		layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT)
	}


	override suspend fun getMeta(): AdMeta {
		return metaPromise.await()
	}


	/**
	 * The cast throws if data is not a VAST; settings that are not VastSettings become null, which
	 * turns off prepare calls on child views and all listener callbacks. Pods take precedence over
	 * the plain ad list, and the second component of each pod is used.
	 */
	override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
		vast = data as VAST
		settings = adSettings as? VastSettings
		setBackgroundColor(Color.BLACK)
		if (vast.pods.isNotEmpty())
			adIterator = vast.pods.map { it.component2() }.iterator()
		else
			adIterator = vast.ads.iterator()
	}


	override suspend fun play() {
		return playPromise.await()
	}





	/**
	 * Lazy, so play() starts playback once and later calls await the same result. The ads play
	 * one after another: each one starts when the previous one is taken from the array.
	 */
	private val playPromise: Deferred<Unit> by lazy {
		GlobalScope.async(job) { playAds.forEach { it.await() } }
	}

	private val playAds: DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit>> by lazy {
		vastAds.map {
			GlobalScope.async(job) {
				// An ad that unwraps to null plays nothing, and the block still yields Unit.
				it.await()?.let { inline ->
					inline.creatives
						.filterIsInstance<Creative.Linear>()
						.filter { creative ->
							creative.hasMRAID || creative.hasVPAID || creative.hasVideo
						}
						.forEach { creative ->
							if (creative.hasVideo)
								// Video wins over MRAID, which wins over VPAID, for a creative
								// that carries several; each launch suspends until its view's
								// play() returns.
								launchVideoView(inline, makeVastVideoModel(inline, creative))
							else if (creative.hasMRAID)
								launchMraid(inline, creative.mediaFiles.first().url)
							else if (creative.hasVPAID)
								launchVPaidView(makeVpaidModel(inline, creative))
							else
								multicast { listener -> listener.onAdError(this@VASTHolderView) }
						}
				}
				Unit
			}
		}
	}

	private val metaPromise: Deferred<AdMeta> by lazy {
		GlobalScope.async(job) {
			// A null result from pipeAsync falls back to NoBannerMeta.
			vastMetas.pipeAsync { it is NoBannerMeta }.await() ?: NoBannerMeta
		}
	}

	/**
	 * This fetches each ad on its own, apart from the fetches made for playback. An ad that
	 * unwraps to nothing has NoBannerMeta; the others are exclusive when an Exclusive extension
	 * says so.
	 */
	private val vastMetas: DelayedArray<Deferred<Ad.InLine?>, Deferred<AdMeta?>> by lazy {
		vastAds.map { ad ->
			GlobalScope.async(job) {
				// An Exclusive extension that is missing counts as false.
				ad.await()?.let { inline ->
					VastAdMeta(inline.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value
						?: false)
				} ?: NoBannerMeta
			}
		}
	}

	private val vastAds: DelayedArray<Ad, Deferred<Ad.InLine?>> by lazy {
		DelayedArray(adIterator?.asSequence()?.toList() ?: emptyList()) { fetchAdContentAsync(it) }
	}

	private fun fetchAdContentAsync(ad: Ad): Deferred<Ad.InLine?> {
		return GlobalScope.async(job) {
			// Unwrapping begins at depth zero.
			unwrap(ad, 0)
		}
	}

	tailrec private suspend fun unwrap(wrapper: Ad?,
	                                   nestingCount: Int): Ad.InLine? {
		// Checked on entry, so an InLine ad reached after five wrappers is still rejected: the
		// wrappers at depths 0 to 4 fetch five documents, and the ad from the fifth arrives at
		// depth 5 and throws. That throw happens inside the calling wrapper's try, so it lands in
		// that wrapper's catch.
		if (nestingCount >= 5) throw Exception("Vast loading recursion")
		return when (wrapper) {
			is Ad.InLine -> {
				settings?.vastProcessingListener?.endProcessingAd(wrapper, sessionId)
				return wrapper
			}
			is Ad.Wrapper -> {
				settings?.vastProcessingListener?.gotWrapperAd(wrapper, sessionId)

				try {
					// Only the first ad of the fetched document is followed, and the outer wrapper
					// is added to it with +=.
					return unwrap(VAST.createFromXml(NetworkManagerImpl.getData(wrapper.referenceUri,
						settings?.forceHttps ?: false))
						.ads
						.firstOrNull()
						?.apply { this += wrapper } ?: kotlin.run {
						settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(wrapper,
							sessionId)
						// An empty document gives null, and its wrapper's error URLs are not
						// touched.
						null
					}, nestingCount + 1)
				} catch (e: Exception) {
					settings?.vastProcessingListener?.gotErrorWhileUnwrap(wrapper, e, sessionId)
				}
				// Report the failed wrapper to its error URLs
				wrapper.errors.map { Uri.parse(it) }.forEach {
					NetworkManagerImpl.touch(it, settings?.forceHttps ?: false)
				}
				// Reached only after an exception, so each wrapper above it in the chain returns
				// this null normally.
				return null
			}
			else -> null
		}
	}

	private fun makeVpaidModel(ad: Ad.InLine,
	                           currentCreative: Creative.Linear): VPaidModel {
		// first() throws if the creative has no VPAID media file; width and height are truncated
		// to Int.
		return currentCreative.mediaFiles.first { it.fileType == AdMediaFileType.VPAID }.run {
			// The display size is queried but not passed on
			val size = Point()
			(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
			VPaidModel(url,
				VPaidParameters(width.toInt(),
					height.toInt(),
					bitrate,
					VPaidViewMode.FULLSCREEN,
					currentCreative.adParameters),
				ad.extensions,
				currentCreative.videoClicks.toList(),
				ad.impression,
				currentCreative.trackingEvents)
		}
	}

	private suspend fun launchVPaidView(vpaidModel: VPaidModel) {
		// The view is attached before prepare and play, so it is already in the layout when
		// playback starts.
		currentAdView = VPaidView(context)
		withContext(Dispatchers.Main) {
			removeAllViews()
			addView(currentAdView as VPaidView)
		}
		withContext(Dispatchers.Main) {
			settings?.let { currentAdView?.prepare(vpaidModel, it) }
			currentAdView?.play()
		}
	}

	private suspend fun launchVideoView(ad: Ad.InLine, model: VastVideoModel) {
		withContext(Dispatchers.Main) {
			currentAdView = VASTVideoView(context)
			removeAllViews()
			addView(currentAdView as VASTVideoView)
			settings?.let { (currentAdView as VASTVideoView).prepare(model, it) }
			settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
			try {
				// endPlayingAd sits in finally, so it is reported even when play throws or is
				// cancelled.
				currentAdView?.play()
			} finally {
				settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
			}
		}
	}

	private fun makeVastVideoModel(ad: Ad, currentCreative: Creative.Linear): VastVideoModel {
		return getPreferredBitrateFile(currentCreative.mediaFiles).run {
			VastVideoModel(adId = ad.id,
				videoUrl = url,
				trackingEvents = currentCreative.trackingEvents,
				// A skipoffset of the linear creative unlocks skipping like a skipTime extension.
				extensions = ad.extensions + listOfNotNull(currentCreative.skipOffset
					.takeIf { it > 0 }?.let { Extension.SkipTime(it) }),
				impression = ad.impression,
				creativeDuration = currentCreative.duration,
				videoClicks = currentCreative.videoClicks,
				errors = ad.errors)
		}
	}


	// Picks the first video file below the bitrate, otherwise the first file at or above it
	private fun getPreferredBitrateFile(files: List<MediaFile>,
	                                    bitrate: Double = Double.MAX_VALUE): MediaFile {
		// With the default bitrate every video file passes, so files [VPAID 500, VIDEO 800] give
		// VIDEO 800. With no video file the first file of any type is used, and the !! throws on
		// an empty list.
		return files.asSequence()
			.filter { it.fileType == AdMediaFileType.VIDEO }
			.filter { it.bitrate < bitrate }
			.let {
				it.firstOrNull() ?: files.asSequence().firstOrNull { it.bitrate >= bitrate }
				?: files.firstOrNull()!!
			}
	}

	private suspend fun launchMraid(ad: Ad.InLine, htmlLink: String) {
		currentAdView = MraidView(context)
		withContext(Dispatchers.Main) {
			removeAllViews()
			addView(currentAdView as MraidView)
		}

		// The HTML is fetched outside the Main context, with HTTPS forced as the settings say.
		val html = NetworkManagerImpl.getData(htmlLink, settings?.forceHttps ?: false)
		withContext(Dispatchers.Main) {
			settings?.let { currentAdView?.prepare(html, it) }
			settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
			currentAdView?.play()
			// Unlike the video path, this is skipped when play throws.
			settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
		}

	}


}
