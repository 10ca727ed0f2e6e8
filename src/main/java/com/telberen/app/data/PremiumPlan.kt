package com.telberen.app.data

import com.android.billingclient.api.ProductDetails
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** A Google Play subscription plan: its offer token, billing period and price.
 *  Prices are formatted in the plan's own currency. */
data class PremiumPlan(
    val offerToken: String,
    val period: String,
    val price: String,
    val priceMicros: Long,
    val currency: String,
    val details: ProductDetails
) {
    /**
     * Converts a micros amount to a display string, e.g. 49_990_000 gives 49.99 in the plan's
     * currency. TRY always uses Turkish formatting. An unknown currency code leaves the locale's
     * currency.
     */
    fun format(micros: Long): String {
        val loc = if (currency == "TRY") Locale("tr", "TR") else Locale.getDefault()
        val nf = NumberFormat.getCurrencyInstance(loc)
        runCatching { nf.currency = Currency.getInstance(currency) }
        return nf.format(micros / 1_000_000.0)
    }
    val title: String get() = when (period) {
        "P1W" -> "Haftalık"; "P1M" -> "Aylık"; "P3M" -> "3 aylık"
        "P6M" -> "6 aylık"; "P1Y" -> "Yıllık"; else -> "Premium"
    }
    /** price normalized to one month, in micros */
    val perMonthMicros: Long get() = when (period) {
        "P1M" -> priceMicros
        "P3M" -> priceMicros / 3
        "P6M" -> priceMicros / 6
        "P1Y" -> priceMicros / 12
        else -> priceMicros
    }
}
