// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): no network; every
// native ad request is filled on the main thread with one plain test ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // This calls the listener at once on the caller's thread; the SDK calls it later, once it
        // has started up.
        listener.onInitializationComplete(InitializationStatus())
    }
}

open class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class LoadAdError(val code: Int, val message: String)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

interface MediaContent

class AdLoader private constructor(
    private val adUnitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?,
) {
    private var served = 0

    fun loadAd(request: AdRequest) {
        val n = ++served
        Handler(Looper.getMainLooper()).post {
            val l = onLoaded
            if (l == null) listener?.onAdFailedToLoad(LoadAdError(3, "No fill."))
            else l.onNativeAdLoaded(TestNativeAd("Test reklamı $n", "Bu bir deneme reklamıdır.", "Aç", "Test Reklamvereni"))
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null
        fun forNativeAd(l: NativeAd.OnNativeAdLoadedListener) = apply { onLoaded = l }
        fun withAdListener(l: AdListener) = apply { listener = l }
        /**
         * The options are ignored, so AdChoices placement has no effect here.
         */
        fun withNativeAdOptions(o: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, onLoaded, listener)
    }

    private class TestNativeAd(
        override val headline: String?,
        override val body: String?,
        override val callToAction: String?,
        override val advertiser: String?,
    ) : NativeAd() {
        override val icon: Image? = null
        override val mediaContent: MediaContent? = null
        override fun destroy() {}
    }
}
