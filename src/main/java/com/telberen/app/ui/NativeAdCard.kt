/*
 * Shows a native ad for one slot inside Compose. The ad is taken from AdCache or loaded once
 * Ads.canRequest is true, and it is kept in state keyed by the slot. When that state turns
 * non-null, the card fades and expands in. It then inflates a NativeAdView layout through
 * AndroidView. bind fills the layout's asset views from the ad and registers them before the ad is
 * attached.
 */
package com.telberen.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.isVisible
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telberen.app.R
import com.telberen.app.data.Ads

/*
 * Compose üzerinde native reklam kartı: reklamı önbellekten alır ya da
 * rıza varsa yükler, AdMob NativeAdView'a bağlar ve solarak gösterir.
 */

/** Native reklamın ana akışta oturtulacağı kaydırma kalemleri. */
val firstAdSlots = listOf(2, 8)

@Composable
fun NativeAdCard(slot: Int, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Changes to canRequest restart the effect below, so consent that arrives later still triggers
    // a load.
    val canRequest by Ads.canRequest.collectAsState()
    // Bu slotun reklamını kendi state'inde tut.
    var ad by remember(slot) { mutableStateOf(AdCache.get(slot)) }
    // Rıza gelince yüklemeyi tetikle; başta yoksa yüklenmeyi izle.
    LaunchedEffect(canRequest, slot) {
        // Collecting settled suspends this effect. On each emission it rereads the cache only
        // while ad is still null, so a value set by the load callback is kept.
        if (canRequest && ad == null) AdCache.load(ctx, slot) { ad = it }
        if (ad == null) AdCache.settled.collect { if (ad == null) ad = AdCache.get(slot) }
    }
    // Copied into a val so the smart cast holds inside the animated content lambda.
    val current = ad
    AnimatedVisibility(
        visible = current != null,
        modifier = modifier,
        enter = fadeIn(tween(500)) + expandVertically(tween(500)),
    ) {
        // Needed because the visible flag does not narrow the type inside the content lambda.
        if (current != null) {
            // factory inflates the layout once, and update reruns bind on that same view whenever
            // current changes.
            AndroidView(
                factory = { c ->
                    LayoutInflater.from(c)
                        .inflate(R.layout.native_ad_glass, null) as NativeAdView
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                update = { v -> bind(v, current) },
            )
        }
    }
}

/**
 * Each asset view is assigned to the NativeAdView and filled from the ad. setNativeAd is called
 * last, after every asset view is registered.
 */
private fun bind(v: NativeAdView, ad: NativeAd) {
    fun <T : View> id(i: Int): T = v.findViewById(i)

    // Medya karesini arka plan çerçevesinin köşelerine göre kırp.
    val frame = id<FrameLayout>(R.id.ad_media_frame)
    frame.clipToOutline = true
    frame.outlineProvider = ViewOutlineProvider.BACKGROUND

    v.mediaView = id<MediaView>(R.id.ad_media)
    v.headlineView = id<TextView>(R.id.ad_headline).also { it.text = ad.headline }
    v.bodyView = id<TextView>(R.id.ad_body).also {
        it.text = ad.body
        it.isVisible = ad.body != null
    }
    v.callToActionView = id<TextView>(R.id.ad_cta).also {
        // Falls back to a fixed label when the ad has no call to action, so the button is always
        // shown.
        it.text = ad.callToAction ?: "Ayrıntılar"
        it.isVisible = true
    }
    v.advertiserView = id<TextView>(R.id.ad_advertiser).also {
        it.text = ad.advertiser
        it.isVisible = ad.advertiser != null
    }
    v.iconView = id<ImageView>(R.id.ad_icon).also {
        val icon = ad.icon
        // Visibility is set in both branches because a rebind can reuse a view that held an
        // earlier ad.
        if (icon == null) it.isVisible = false
        else { it.setImageDrawable(icon.drawable); it.isVisible = true }
    }
    // Medya çerçevesi yalnızca medya içeriği varken görünür.
    id<FrameLayout>(R.id.ad_media_frame).isVisible = ad.mediaContent != null
    // The safe call relies on mediaView having been assigned earlier in this method.
    ad.mediaContent?.let { v.mediaView?.setMediaContent(it) }
    v.setNativeAd(ad)
}
