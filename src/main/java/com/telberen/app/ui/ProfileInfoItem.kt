/*
 * Renders a personal-information group of name, age and gender rows plus an edit row for a lazy
 * list, reading the shared profile state and writing only the shared editing flag. Because invoke
 * is an extension on LazyItemScope, it has to be called from inside a lazy list item.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telberen.app.data.Profile

internal class ProfileInfoItem(
    private val c: BrandColors,
    private val profile: State<Profile>,
    private val editing: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Group("Kişisel bilgiler", Modifier.staggered(6)) {
            // Each row reads the profile state itself so only that row recomposes
            SettingRow("Ad") {
                // ifBlank shows the dash for empty and whitespace-only names alike.
                Txt(profile.value.name.ifBlank { "—" }, Type.body, color = c.muted)
            }
            Hairline(Modifier.padding(start = 18.dp))
            SettingRow("Yaş") {
                // A null age also falls back to the dash.
                Txt(profile.value.age?.toString() ?: "—", Type.body, color = c.muted)
            }
            Hairline(Modifier.padding(start = 18.dp))
            SettingRow("Cinsiyet") {
                // When genderLabel returns null, the row shows the dash.
                Txt(genderLabel(profile.value.gender) ?: "—", Type.body, color = c.muted)
            }
            Hairline(Modifier.padding(start = 18.dp))
            // remember keeps one lambda instance across recompositions. It only sets editing to
            // true, and nothing here sets it back.
            SettingRow("Bilgilerimi düzenle", onClick = remember { { editing.value = true } }, tint = c.brand)
        }
    }
}
