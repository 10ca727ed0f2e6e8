// Stand-in for Google's User Messaging Platform (com.google.android.ump is not served here):
// consent information updates succeed at once, no form is required, ads may be requested and
// privacy options are not required.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentInformation {
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
    fun canRequestAds(): Boolean

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }
}

object UserMessagingPlatform {
    private val info = object : ConsentInformation {
        // This calls onSuccess at once on the caller's thread and never onFailure, with no network
        // request.
        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
        ) = onSuccess.onConsentInfoUpdateSuccess()

        override val privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
        // This is true even before any update, whereas the platform returns false while the
        // consent status is still unknown.
        override fun canRequestAds() = true
    }

    @JvmStatic fun getConsentInformation(context: Context): ConsentInformation = info

    @JvmStatic fun loadAndShowConsentFormIfRequired(activity: Activity, l: OnConsentFormDismissedListener) =
        l.onConsentFormDismissed(null)

    @JvmStatic fun showPrivacyOptionsForm(activity: Activity, l: OnConsentFormDismissedListener) =
        l.onConsentFormDismissed(null)

    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }
}
