/*
 * Abstract base joining a plain Android View with the AdView interface.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import android.view.View
import ru.valvoro.interfaces.AdView

abstract class NoBannerView(context: Context?) : View(context), AdView
