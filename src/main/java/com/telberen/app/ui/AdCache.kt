package com.telberen.app.ui

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlinx.coroutines.flow.MutableStateFlow

/** Process-wide native-ad cache. A slot is loaded at most once, so the same
 *  ad is returned for a slot until [clear] is called. */
object AdCache {
    private const val unit = "ca-app-pub-0000000000000000/0000000000"
    private val ads = HashMap<Int, NativeAd>()
    private val loading = HashSet<Int>()
    // Slots whose load has SETTLED (loaded OR failed).
    val settled = MutableStateFlow<Set<Int>>(emptySet())

    fun get(slot: Int): NativeAd? = ads[slot]

    fun load(ctx: Context, slot: Int, onLoaded: ((NativeAd) -> Unit)? = null) {
        // A slot that already holds an ad or has a load in flight is skipped, so repeated calls
        // for the same slot start at most one request.
        if (ads[slot] != null || slot in loading) return
        loading += slot
        AdLoader.Builder(ctx.applicationContext, unit)
            .forNativeAd { ad ->
                loading -= slot
                // put returns the ad it replaced, which is destroyed so a replaced ad is not left
                // holding resources.
                ads.put(slot, ad)?.destroy()
                // A new set is assigned rather than mutated so collectors of the StateFlow see a
                // changed value.
                settled.value = settled.value + slot
                onLoaded?.invoke(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(e: LoadAdError) {
                    // Clearing the in-flight mark lets a later load call retry a failed slot, and
                    // marking it settled still ends any waiting placeholder.
                    loading -= slot
                    settled.value = settled.value + slot
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Pin the AdChoices badge to the top-right corner.
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** Drops all cached ads and load state. */
    fun clear() {
        ads.clear(); loading.clear()
        // Emptying settled tells collectors every slot is unsettled again and will need another
        // load.
        settled.value = emptySet()
    }
}
