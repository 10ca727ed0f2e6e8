/*
 * Keeps one Play subscription's state for the app: init builds a single BillingClient, shows the
 * premium flag cached in Store at once, then connects and on success loads the product's plans and
 * queries owned purchases. Both purchase queries and purchase-flow results pass through apply,
 * which recomputes premium, acknowledges new purchases and writes the flag back to Store. The UI
 * reads premium, plans, status and message as StateFlows, starts a purchase with launch, and
 * clears a shown message with consumeMessage. init must run before refresh or launch, otherwise
 * those calls do nothing.
 */
package com.telberen.app.data

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Google Play Billing durumu. Tek bir abonelik ürünü ([SUBS_ID]) için planları
 * yükler, satın alma akışını başlatır, aktif satın alımları onaylar ve
 * "premium" durumunu [Store] içinde saklar.
 */
object Billing : PurchasesUpdatedListener {

    /** Abonelik ürün kimliği. */
    private const val SUBS_ID = "haber_premium"

    /**
     * SupervisorJob keeps one failed Store read or write from cancelling the scope for later
     * launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Stays null until init, so it doubles as the guard that makes a second init return early.
     */
    private var client: BillingClient? = null
    /**
     * Assigned in init before the client exists, so apply, which only runs from client callbacks,
     * always finds it set.
     */
    private lateinit var store: Store

    /**
     * Starts false, is then replaced by the disk value and later by Play's answer from apply.
     */
    private val _premium = MutableStateFlow(false)
    val premium: StateFlow<Boolean> = _premium

    /**
     * Stays empty if the product query fails or returns no base-plan offers.
     */
    private val _plans = MutableStateFlow<List<PremiumPlan>>(emptyList())
    val plans: StateFlow<List<PremiumPlan>> = _plans

    private val _status = MutableStateFlow(BillingStatus.Connecting)
    val status: StateFlow<BillingStatus> = _status

    /** Kullanıcıya gösterilecek son mesaj; [consumeMessage] ile temizlenir. */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /** Uygulama açılışında bir kez çağrılır: son bilinen durumu diskten okuyup
     *  anında yansıt, ardından gerçek durumu Play'den al. */
    fun init(context: Context) {
        if (client != null) return

        val appContext = context.applicationContext
        store = Store(appContext)
        // Shows the last stored flag before Play answers, so a subscriber does not briefly look
        // non-premium on every launch.
        scope.launch { _premium.value = store.premium.first() }

        client = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()
        connect()
    }

    private fun connect() {
        val c = client ?: return
        _status.value = BillingStatus.Connecting
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Plans and purchases are requested only after a successful setup, since both
                // queries need a connected client.
                if (result.responseCode == BillingResponseCode.OK) {
                    _status.value = BillingStatus.Ready
                    loadPlans()
                    refresh()
                } else {
                    // Play faturalandırma hizmeti kullanılamıyor.
                    _status.value = BillingStatus.Unavailable
                }
            }

            // Only marks the status; this listener does not start a new connection.
            override fun onBillingServiceDisconnected() {
                _status.value = BillingStatus.Connecting
            }
        })
    }

    private fun loadPlans() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SUBS_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            ).build()
        // On a non-OK result the previous plans are kept unchanged.
        client?.queryProductDetailsAsync(params) { result, list ->
            if (result.responseCode != BillingResponseCode.OK) return@queryProductDetailsAsync
            // Each base plan becomes one PremiumPlan; for example a product with a monthly and a
            // yearly base plan yields two entries, which are then ordered by perMonthMicros from
            // highest to lowest.
            _plans.value = list.flatMap { pd ->
                pd.subscriptionOfferDetails
                    .orEmpty()
                    // Yalnızca taban plan tekliflerini (offerId=null) al.
                    .filter { it.offerId == null }
                    .mapNotNull { o ->
                        // Son faz yinelenen ücrettir; varsa tanıtım fazları öncedir.
                        val phase = o.pricingPhases.pricingPhaseList.lastOrNull()
                            ?: return@mapNotNull null
                        // The product details are kept so launch can pass them to the purchase
                        // flow together with the offer token.
                        PremiumPlan(
                            offerToken = o.offerToken,
                            period = phase.billingPeriod,
                            price = phase.formattedPrice,
                            priceMicros = phase.priceAmountMicros,
                            currency = phase.priceCurrencyCode,
                            details = pd,
                        )
                    }
            // Aylık maliyete göre en yüksekten en düşüğe sırala.
            }.sortedBy { it.perMonthMicros }.reversed()
        }
    }

    /** Cihazdaki abonelik satın alımlarını Play'den yeniden sorgular. */
    fun refresh() {
        // Only an OK result reaches apply; on failure premium keeps its current value.
        client?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        ) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) apply(purchases)
        }
    }

    /** Satın alma ekranını başlat (Google'ın kendi penceresi açılır). */
    fun launch(activity: Activity, plan: PremiumPlan) {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(plan.details)
                        .setOfferToken(plan.offerToken)
                        .build()
                )
            ).build()
        // r is null when init has not run, and then no message is set.
        val r = client?.launchBillingFlow(activity, params)
        if (r != null && r.responseCode != BillingResponseCode.OK) {
            _message.value = "Satın alma başlatılamadı."
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            // A null list counts as empty, which makes apply turn premium off and persist false.
            BillingResponseCode.OK -> apply(purchases ?: emptyList())
            // Kullanıcı kendisi vazgeçti — sessizce geç.
            BillingResponseCode.USER_CANCELED -> Unit
            else -> _message.value = "Satın alma tamamlanamadı."
        }
    }

    /**
     * Premium is true if at least one purchase is PURCHASED and includes SUBS_ID; pending
     * purchases do not count. For example, a list of one pending and one acknowledged purchased
     * subscription gives active = true and no acknowledge call, while an empty list gives false.
     */
    private fun apply(purchases: List<Purchase>) {
        var active = false
        purchases.forEach { purchase ->
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return@forEach
            if (!purchase.products.contains(SUBS_ID)) return@forEach
            // Set before the acknowledgement check, so a purchase that still needs acknowledging
            // already grants premium.
            active = true
            // Henüz onaylanmamış satın alımı onayla.
            if (purchase.isAcknowledged) return@forEach
            val ack = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            client?.acknowledgePurchase(ack) { /* sonuç için ayrı işlem gerekmiyor */ }
        }
        _premium.value = active
        // Persists the result so the next init can show it before Play responds.
        scope.launch { store.setPremium(active) }
    }

    /**
     * Called after the UI shows the message, so the same text is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }
}
