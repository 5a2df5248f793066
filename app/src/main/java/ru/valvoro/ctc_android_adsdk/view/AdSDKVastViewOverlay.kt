/*
 * Overlay drawn over VAST ad playback. It inflates a fixed layout and forwards taps on skip,
 * close, link, play and the touch area to a VastViewOverlayListener. The player pushes state
 * through the VastViewOverlay setters. Each setter shows or hides a control and often moves focus
 * to it, so the last setter called decides which control ends up focused. Each of the four
 * controls grows slightly while it holds focus, and subclasses that override a setter must call
 * super.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.view.isVisible
import kotlin.jvm.JvmOverloads
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

open class AdSDKVastViewOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    VastViewOverlay {

    /**
     * Null until setActionListener is called, so taps before that do nothing.
     */
    private var listener: VastViewOverlayListener? = null
    private var trackingListener: OverlayTrackingListener? = null

    override val view: View = this

    init {
        LayoutInflater.from(context).inflate(R.layout.vast_overlay_v, this, true)

        // Each handler reads the listener at tap time, so a later setActionListener also applies
        // to these handlers.
        this.findViewById<TextView>(R.id.skipAdV).setOnClickListener {
            this.listener?.onSkip()
        }
        this.findViewById<ImageView>(R.id.closeAdV).setOnClickListener {
            this.listener?.onClose()
        }
        this.findViewById<TextView>(R.id.openAdV).setOnClickListener {
            this.listener?.onGoto(VastViewGoToContext.Label)
        }
        this.findViewById<ImageView>(R.id.playButtonV).setOnClickListener {
            this.listener?.onPlay()
        }

        this.setOnFocusAnimation(findViewById(R.id.skipAdV))
        this.setOnFocusAnimation(findViewById(R.id.closeAdV))
        this.setOnFocusAnimation(findViewById(R.id.openAdV))
        this.setOnFocusAnimation(findViewById(R.id.playButtonV))
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    @CallSuper
    override fun isLoading(isLoading: Boolean) {
        this.findViewById<ProgressBar>(R.id.progressBarV).setVisibleOrGone(isLoading)
    }

    @CallSuper
    override fun canGoto(flag: Boolean) {
        this.findViewById<TextView>(R.id.openAdV).setVisibleOrGone(flag)
        if (flag) {
            // A tap anywhere on the touch area reports Fullscreen, while the link label reports
            // Label, so the listener can tell the two apart.
            findViewById<View>(R.id.touchArea)?.setOnClickListener {
                this.listener?.onGoto(VastViewGoToContext.Fullscreen)

                this.trackingListener?.trackGoTo()
            }
            // Once going to the link is allowed, the link label takes focus.
            this.findViewById<TextView>(R.id.openAdV).requestFocus()
        }
    }

    @CallSuper
    override fun canSkip(canSkip: Boolean) {
        this.findViewById<TextView>(R.id.skipAdV).setVisibleOrGone(canSkip)
        if (canSkip) {
            this.findViewById<TextView>(R.id.skipAdV).requestFocus()
        }
    }

    @CallSuper
    override fun canClose(canClose: Boolean) {
        this.findViewById<ImageView>(R.id.closeAdV).setVisibleOrGone(canClose)
        if (canClose) {
            this.findViewById<ImageView>(R.id.closeAdV).requestFocus()
        }
    }

    @CallSuper
    override fun isInteractive(isInteractive: Boolean) {
        // When not interactive, the overlay itself stops taking clicks, but its child controls
        // keep their own handlers.
        this.isClickable = isInteractive
    }

    @CallSuper
    override fun isPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            // Focus moves away from the play button before it hides, because a hidden view cannot
            // keep focus.
            calculateFocus()
            findViewById<ImageView>(R.id.playButtonV).clearAnimation()
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(false)
        } else {
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(true)
            findViewById<ImageView>(R.id.playButtonV).requestFocus()
        }
    }

    @CallSuper
    override fun adTitleText(titleText: String?) {
        this.findViewById<TextView>(R.id.adTitleV).text = titleText
    }

    @CallSuper
    override fun adLinkText(linkText: String?) {
        this.findViewById<TextView>(R.id.openAdV).text = linkText
    }

    @CallSuper
    override fun updateCounter(current: Double, total: Double) {
        // Remaining seconds are truncated. For example, total 30.0 and current 12.7 give 17, and
        // that count both picks the plural form and fills it in.
        val timeLeft = (total - current).toInt()
        // The safe call leaves layouts without a countdown view untouched.
        this.findViewById<TextView>(R.id.countdownTextV)?.text =
            resources.getQuantityString(R.plurals.seconds, timeLeft, timeLeft)
    }

    private fun setOnFocusAnimation(currentView: View) {
        // slightly enlarges the control while it holds focus
        currentView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val scale = if (hasFocus) 1.1f else 1.0f
            // Focus gained scales the control to 1.1, and focus lost animates it back to 1.0.
            currentView.animate().scaleX(scale).scaleY(scale).start()
        }
    }

    private fun calculateFocus() {
        when {
            // Close takes priority over skip when both are visible, and the overlay itself takes
            // focus when neither is.
            this.findViewById<ImageView>(R.id.closeAdV).isVisible -> {
                this.findViewById<ImageView>(R.id.closeAdV).requestFocus()
            }
            this.findViewById<TextView>(R.id.skipAdV).isVisible -> {
                this.findViewById<TextView>(R.id.skipAdV).requestFocus()
            }
            else -> {
                this.requestFocus()
            }
        }
    }
}
