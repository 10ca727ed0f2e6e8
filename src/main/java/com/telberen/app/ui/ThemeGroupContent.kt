/*
 * Draws a row of palette swatches and then an explanatory row, with their behaviour fixed by the
 * premium flag given at construction. Premium users pick a palette through vm.setTheme. For
 * everyone else, every tap on a swatch or on the info row only sets the shared paywall state to
 * true, leaving the caller to show the upgrade screen. The highlighted swatch is derived on each
 * composition from premium and themeId, so this class holds no selection state.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/* Tema grubu içeriği — skala seçicisi + bilgi/kilit satırı. */
internal class ThemeGroupContent(
    private val premium: Boolean,
    private val themeId: String?,
    private val vm: MainViewModel,
    private val paywall: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        /* Seçim yalnızca Premium'da uygulanır; değilse paywall açılır. */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Non-premium users always see the first palette highlighted, whatever theme is
            // stored, and premium users with a null themeId fall back to it too. A themeId that
            // matches no palette leaves no swatch selected.
            val activeId = (if (premium) themeId else null) ?: palettes[0].id
            palettes.forEach { p ->
                Swatch(p, selected = p.id == activeId) {
                    // A premium tap only asks the view model to store the theme; the highlight
                    // moves once a new themeId reaches this class.
                    if (premium) vm.setTheme(p.id) else paywall.value = true
                }
            }
        }
        Hairline(Modifier.padding(start = 18.dp))
        // The outer braces in onClick are the else block and the inner ones are the lambda, so
        // only non-premium users get a clickable row, which opens the paywall.
        SettingRow(
            if (premium) "Dalga ve vurgu rengi" else "Renk seçimi Premium üyelere özel",
            subtitle = if (premium) "Seçtiğin renk profil ve ana ekran başlığında akar."
            else "Premium'a geçince 6 renk skalasından birini seçebilirsin.",
            onClick = if (premium) null else { { paywall.value = true } },
        )
    }
}
