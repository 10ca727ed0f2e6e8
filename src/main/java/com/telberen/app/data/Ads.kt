package com.telberen.app.data

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Runs Google's consent flow (UMP) before ads are initialized, and offers
 *  the privacy options form for managing consent afterwards. */
object Ads {
    /**
     * Starts false and turns true only after the ads SDK finishes initializing; never reset.
     */
    private val _canRequest = MutableStateFlow(false)
    val canRequest: StateFlow<Boolean> = _canRequest

    /** True when the consent SDK requires a privacy options entry point. */
    private val _privacyOptionsRequired = MutableStateFlow(false)
    val privacyOptionsRequired: StateFlow<Boolean> = _privacyOptionsRequired

    private val initialized = AtomicBoolean(false)

    fun gatherConsent(activity: Activity) {
        val info = UserMessagingPlatform.getConsentInformation(activity)
        // Success and failure both end in updateConsentState, so ads can still start from
        // previously stored consent.
        info.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                    updateConsentState(info, activity)
                }
            },
            { updateConsentState(info, activity) },
        )
        // Consent may already be resolved from a previous session
        updateConsentState(info, activity)
    }

    private fun updateConsentState(info: ConsentInformation, activity: Activity) {
        // Recomputed on every consent update, so the entry point follows the latest SDK status.
        _privacyOptionsRequired.value = info.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        if (info.canRequestAds()) start(activity)
    }

    /** Re-opens the consent form so the user can manage consent; the result is ignored. */
    fun showPrivacyOptions(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { }
    }

    private fun start(context: Context) {
        // Consent updates can call start up to three times, but compareAndSet lets initialization
        // run only once.
        if (initialized.compareAndSet(false, true)) {
            // Initialize the ads SDK once, off the calling thread
            Thread {
                MobileAds.initialize(context.applicationContext) { _canRequest.value = true }
            }.start()
        }
    }
}
