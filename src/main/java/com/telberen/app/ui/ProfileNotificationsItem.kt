/*
 * Builds the notifications section of the profile screen as one settings group. It reads the news
 * toggle, premium flag and quiet-hours settings from the State objects passed in, and sends every
 * quiet-hours change back through vm.setQuiet. Quiet hours are gated by premium: non-premium users
 * get a tappable row that sets the shared paywall state instead. The last two rows check whether
 * the app is exempt from battery optimization and open system settings screens.
 */
package com.telberen.app.ui

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telberen.app.data.Store

class ProfileNotificationsItem(
    val ctx: Context,
    val systemAllowed: Boolean,
    val vm: MainViewModel,
    val notify: State<Boolean>,
    val premium: State<Boolean>,
    val paywall: MutableState<Boolean>,
    val quiet: State<Store.Quiet>,
) {
    @Composable
    fun Content(item: LazyItemScope) {
        Group("Bildirimler", Modifier.staggered(7)) {
            SettingRow(
                "Haber bildirimleri",
                trailing = { NotifyToggleContent(vm, notify) },
                subtitle = "Kapatırsan haberler listeye düşer, bildirim gelmez.",
            )
            Hairline(Modifier.padding(start = 18.dp))
            SettingRow(
                "Sessiz saatler",
                subtitle = if (premium.value) "Bu saatlerde bildirim gelmez." else "Premium üyelere özel.",
                onClick = if (premium.value) null else {{ paywall.value = true }},
                trailing = if (premium.value) {{ QuietHoursContent(vm, quiet) }} else null,
            )
            // The hour steppers appear only when the user is premium and quiet hours are switched
            // on.
            if (premium.value && quiet.value.enabled) Row(
                Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // copy keeps every other field, so each stepper replaces only its own hour. For
                // example, start 22 and end 7 stepped to 23 gives setQuiet(startHour 23, endHour
                // 7).
                HourStepper("Başlangıç", quiet.value.startHour, Modifier.weight(1f)) { vm.setQuiet(quiet.value.copy(startHour = it)) }
                HourStepper("Bitiş", quiet.value.endHour, Modifier.weight(1f)) { vm.setQuiet(quiet.value.copy(endHour = it)) }
            }
            Hairline(Modifier.padding(start = 18.dp))
            // This is read during composition and not remembered, so the subtitle reflects a
            // settings change only after this item recomposes.
            val batteryFree = (ctx.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(ctx.packageName)
            SettingRow(
                "Gecikmesiz bildirim",
                subtitle = if (batteryFree) "Pil kısıtlaması kapalı: haberler gecikmeden gelir."
                else "Telefonun pil tasarrufu bildirimleri geciktirip toplu getirebilir. Listeden Haber Ajansı'nı bulup \"Kısıtlama yok\" yap.",
                onClick = {
                    ctx.startActivity(
                        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                },
            )
            Hairline(Modifier.padding(start = 18.dp))
            SettingRow(
                "Sistem bildirim ayarları",
                subtitle = if (!systemAllowed) "Telefon ayarlarında bu uygulamanın bildirimleri kapalı." else null,
                onClick = {
                    ctx.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                },
            )
        }
    }
}
