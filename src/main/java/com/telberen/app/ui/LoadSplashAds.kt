package com.telberen.app.ui

import android.app.Application
import com.telberen.app.data.Ads
import com.telberen.app.data.Billing
import kotlinx.coroutines.flow.first

/**
 * Returns the settled id set at the moment the first slot appears in it.
 */
suspend fun loadSplashAds(application: Application): Set<Int> {
    // Suspends until canRequest emits true, so no slot is loaded before requests are allowed.
    Ads.canRequest.first { it }
    firstAdSlots.forEach { id -> AdCache.load(application, id) }
    // Ilk reklam slotu sonuclanana kadar bekle.
    return AdCache.settled.first { ids -> isFirstSlotSettled(ids) }
}

/** Premium değişince: standart kullanıcıya ilk reklam slotları yüklenir, premiumda önbellek boşalır. */
fun prefetchAd(application: Application) {
    if (Billing.premium.value) AdCache.clear()
    else if (Ads.canRequest.value) firstAdSlots.forEach { AdCache.load(application, it) }
}
