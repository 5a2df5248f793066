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
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.MediaFile
import ru.valvoro.models.VAST
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VPaidParameters
import ru.valvoro.models.VPaidViewMode
import ru.valvoro.models.VastVideoModel

internal class VASTHolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : FrameLayout(context,
	attrs,
	defStyleAttr),
	AdView {

	override fun release() {
		// Only the view currently shown is released.
		currentAdView?.release()
	}

	private lateinit var vast: VAST
	/**
	 * One id per holder, passed with every processing listener event.
	 */
	private val sessionId: String = UUID.randomUUID().toString()


	override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate<AdViewListener>()

	private var settings: VastSettings? = null
	private var adIterator: Iterator<Ad>? = null
	private var currentAdView: AdView? = null


	init {
		layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT)
	}


	override suspend fun getMeta(): AdMeta {
		return metaPromise.await()
	}


	override fun prepare(data: Any?, adSettings: AdSettings) {
		vast = data as VAST
		settings = adSettings as? VastSettings
		setBackgroundColor(Color.BLACK)
		if (vast.pods.isNotEmpty())
			// Pods take precedence over plain ads, and each pod contributes the second element of
			// its pair.
			adIterator = vast.pods.map { it.component2() }.iterator()
		else
			adIterator = vast.ads.iterator()
	}


	override suspend fun play() {
		return playPromise.await()
	}





	/**
	 * Lazy, so play() starts playback once and later calls await the same result.
	 */
	private val playPromise: Deferred<Unit> by lazy {
		GlobalScope.async { playAds.component2().await() }
	}

	private val playAds: DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit>> by lazy {
		vastAds.map({ fetchAdContentAsync(it) }, { ad ->
			GlobalScope.async {
				withContext(Dispatchers.Main) {
					// This goes to the view of the previous ad, since the new view is created
					// later, so the first ad gets no onWillPlay.
					currentAdView?.multicast?.invoke {
						onWillPlay(ad.getMeta())
					}
					ad.await()?.run {
						when (type) {
							AdApiModel.AdType.VPAID -> {
								// Each branch needs at least one matching creative, otherwise
								// first() throws.
								launchVPaidView(makeVpaidModel(this,
									creatives.mapNotNull { it as? Creative.Linear }.first()))
							}
							AdApiModel.AdType.VAST_VIDEO -> {
								launchVideoView(this,
									makeVastVideoModel(this,
										creatives.mapNotNull { it as? Creative.Linear }.first()))
							}
							AdApiModel.AdType.MRAID -> {
								launchMraid(this,
									creatives.mapNotNull { it as? Creative.CompanionAd }
										.flatMap { it.resources.mapNotNull { it as? Resource.HTML } }
										.first().htmlStaticFile.toString())
							}
							else -> throw Exception("Undefined AdType")
						}
					}
					// By now currentAdView is the view just played, so onDidPlay reaches the new
					// ad's listeners.
					currentAdView?.multicast?.invoke {
						onDidPlay(ad.getMeta())
					}
				}
			}
		})
	}

	private val metaPromise: Deferred<AdMeta> by lazy {
		GlobalScope.async {
			vastMetas.component2().await().await()
		}
	}

	private val vastMetas: DelayedArray<Deferred<Ad.InLine?>, Deferred<AdMeta>> by lazy {
		// This fetches each ad on its own, apart from the fetches made for playback.
		vastAds.map({
			fetchAdContentAsync(it)
		}, { ad ->
			GlobalScope.async {
				ad.await()?.run {
					processPod?.let {
						// Pairs the pod time offset, or null outside a pod, with the skip time. It
						// falls back to default_skip_time when the linear creative has no
						// skipOffset.
						it.timeOffset to (creatives.mapNotNull { it as? Creative.Linear }
							.first().skipOffset?.time ?: default_skip_time)
					} ?: run {
						null to (creatives.mapNotNull { it as? Creative.Linear }
							.first().skipOffset?.time ?: default_skip_time)
					}
				}
			} + ad
		})
	}

	private val vastAds: DelayedArray<Ad, Deferred<Ad.InLine>> by lazy {
		adIterator.arrayOf({ !it.hasNext() },
			{ it.next() },
			{ prevList, new -> prevList + new })
	}

	private fun fetchAdContentAsync(ad: Ad): Deferred<Ad.InLine?> {
		return GlobalScope.async {
			unwrap(ad, 0)
		}
	}

	/**
	 * Depth counts wrappers followed. The fifth nested fetch throws, and the enclosing call's
	 * catch reports it to the listener and touches that wrapper's error URLs.
	 */
	tailrec private suspend fun unwrap(wrapper: Ad?,
	                                   nestingCount: Int): Ad.InLine? {
		if (nestingCount >= 5) throw Exception("Vast loading recursion")
		return when (wrapper) {
			is Ad.InLine -> {
				settings?.vastProcessingListener?.endProcessingAd(wrapper, sessionId)
				return wrapper
			}
			is Ad.Wrapper -> {
				settings?.vastProcessingListener?.gotWrapperAd(wrapper, sessionId)

				try {
					// Only the first ad of each fetched document is followed. The wrapper is added
					// into it before descending. An empty document reports gotNoBannerWhileUnwrap
					// and ends as null without touching error URLs.
					return unwrap(VAST.createFromXml(NetworkManagerImpl.getData(wrapper.referenceUri,
						settings?.forceHttps ?: false))
						.ads
						.firstOrNull()
						?.apply { this += wrapper } ?: kotlin.run {
						settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(wrapper,
							sessionId)
						null
					}, nestingCount + 1)
				} catch (e: Exception) {
					settings?.vastProcessingListener?.gotErrorWhileUnwrap(wrapper, e, sessionId)
				}
				// Report the failed wrapper to its error URLs
				wrapper.errors.map { Uri.parse(it) }.forEach {
					NetworkManagerImpl.touch(it, settings?.forceHttps ?: false)
				}
				return null
			}
			else -> null
		}
	}

	private fun makeVpaidModel(ad: Ad.InLine,
	                           currentCreative: Creative.Linear): VPaidModel {
		// Throws when the linear creative has no VPAID media file.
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
			// The start and end events bracket play(), which suspends until playback finishes.
			settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
			currentAdView?.play()
			settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
		}
	}

	private fun makeVastVideoModel(ad: Ad, currentCreative: Creative.Linear): VastVideoModel {
		return getPreferredBitrateFile(currentCreative.mediaFiles).run {
			VastVideoModel(id = ad.ID,
				videoUrl = url,
				trackingEvents = currentCreative.trackingEvents,
				extensions = ad.extensions,
				impressionUrls = ad.impression,
				videoDuration = currentCreative.duration,
				videoClicks = currentCreative.videoClicks,
				errors = ad.errors)
		}
	}


	// Picks the first video file below the bitrate, otherwise the first file at or above it
	private fun getPreferredBitrateFile(files: List<MediaFile>,
	                                    bitrate: Double = Double.MAX_VALUE): MediaFile {
		return files.asSequence()
			.filter { it.fileType == AdMediaFileType.VIDEO }
			.filter { it.bitrate < bitrate }
			.let {
				// The fallbacks ignore file type. An empty list throws here. With bitrate 1000 and
				// video files at 1500 and 800, the 800 file is chosen.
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

		// The HTML is fetched outside the Main context and always with forced HTTPS, whatever the
		// settings say.
		val html = NetworkManagerImpl.getData(htmlLink, true)
		withContext(Dispatchers.Main) {
			settings?.let { currentAdView?.prepare(html, it) }
			settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
			currentAdView?.play()
			settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
		}

	}


}
