// Stand-in for Google Play Billing (com.android.billingclient:billing), which can't run here.
// Only the members the app calls. The store's test catalogue offers the app's one subscription
// (monthly and yearly base plans in TRY); it holds no purchases and never completes one: every
// purchase attempt ends unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.telberen.app.BuildConfig
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class BillingResult(val responseCode: Int)

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, list: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(result: BillingResult)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object ProductType { const val SUBS = "subs"; const val INAPP = "inapp" }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
        /**
         * This ignores its argument, whereas the library's builder records it, and its build()
         * throws if pending purchases were never enabled.
         */
        fun enablePendingPurchases(p: PendingPurchasesParams) = this
        fun build() = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(l: BillingClientStateListener) {
        // This reports OK at once on the caller's thread without binding to any service, and it
        // never calls onBillingServiceDisconnected; the library connects to Google Play
        // asynchronously.
        l.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        // This answers from a fixed catalogue instead of Google Play: only PREMIUM_PRODUCT_ID as
        // SUBS gets details, and other products are dropped while the result stays OK.
        val found = params.products
            .filter { it.productId == BuildConfig.PREMIUM_PRODUCT_ID && it.productType == ProductType.SUBS }
            .map { p ->
                ProductDetails(p.productId, listOf(
                    offer(p.productId, "monthly", "P1M", 49_990_000),
                    offer(p.productId, "yearly", "P1Y", 399_990_000),
                ))
            }
        l.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, l: PurchasesResponseListener) {
        // This always gives an empty list with OK, so no owned subscription is ever reported.
        l.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), emptyList())
    }

    /** The flow "opens" and the purchase is then reported as not completed. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (params.productDetailsParamsList.isEmpty()) return BillingResult(BillingResponseCode.ERROR)
        main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.ERROR), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {
        // This reports OK for any token without checking that such a purchase exists.
        l.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    private fun offer(productId: String, basePlan: String, period: String, micros: Long): ProductDetails.SubscriptionOfferDetails {
        val nf = NumberFormat.getCurrencyInstance(Locale("tr", "TR")).apply { currency = Currency.getInstance("TRY") }
        val phase = ProductDetails.PricingPhase(period, nf.format(micros / 1_000_000.0), micros, "TRY")
        // The offer token is the readable productId:basePlan, unlike the opaque tokens the library
        // returns.
        return ProductDetails.SubscriptionOfferDetails(null, "$productId:$basePlan", ProductDetails.PricingPhases(listOf(phase)))
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

class PendingPurchasesParams private constructor() {
    class Builder internal constructor() {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var id = ""
            private var type = ""
            fun setProductId(v: String) = apply { id = v }
            fun setProductType(v: String) = apply { type = v }
            fun build() = Product(id, type)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder internal constructor() {
        private var list: List<Product> = emptyList()
        fun setProductList(v: List<Product>) = apply { list = v }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(
        val billingPeriod: String,
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
    )
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var type = ""
        fun setProductType(v: String) = apply { type = v }
        fun build() = QueryPurchasesParams(type)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?, val offerToken: String?) {
        class Builder internal constructor() {
            private var details: ProductDetails? = null
            private var token: String? = null
            fun setProductDetails(v: ProductDetails) = apply { details = v }
            fun setOfferToken(v: String) = apply { token = v }
            fun build() = ProductDetailsParams(details, token)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        fun setProductDetailsParamsList(v: List<ProductDetailsParams>) = apply { list = v }
        fun build() = BillingFlowParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class Purchase(
    val products: List<String>,
    val purchaseState: Int,
    val purchaseToken: String,
    val isAcknowledged: Boolean,
) {
    object PurchaseState { const val UNSPECIFIED_STATE = 0; const val PURCHASED = 1; const val PENDING = 2 }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(v: String) = apply { token = v }
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}
