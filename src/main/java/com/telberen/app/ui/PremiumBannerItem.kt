/*
 * Drives the premium banner through one click handler. For premium users the handler opens the
 * Play Store subscription page for this app's package; for everyone else it sets a shared flag
 * asking for the paywall. premium is read inside the handler at click time, so the remembered
 * lambda acts on the current value without being rebuilt.
 */
package com.telberen.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PremiumBannerItem(
    private val premium: State<Boolean>,
    private val ctx: Context,
    private val paywall: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // Premium ise abonelik yönetimine gider, değilse paywall'u açar.
        val onClick = remember(premium, ctx) {
            {
                if (premium.value) {
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, where
                    // Android otherwise throws.
                    ctx.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/account/subscriptions?package=${ctx.packageName}"
                            ),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } else {
                    // Only raises the flag; nothing in this class clears it.
                    paywall.value = true
                }
            }
        }
        PremiumBanner(
            premium = premium.value,
            onClick = onClick,
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .staggered(3),
        )
    }
}
