/*
 * Renders the reset confirmation: a headline, a muted explanation, and two buttons sharing one
 * row. Both buttons clear the confirmReset flag owned by the caller, which hides the prompt, but
 * only the confirm button then calls resetAll on the view model.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ResetConfirmContent(
    private val colors: BrandColors,
    private val vm: MainViewModel,
    private val confirmReset: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Txt("Emin misin?", Type.headline.copy(fontSize = 22.sp))
        Txt(
            "Profilin ve seçtiğin konular bu cihazdan ve sunucudan silinir, " +
                "kayıt adımlarına dönersin.",
            Type.body,
            Modifier.padding(top = 8.dp, bottom = 20.dp),
            color = colors.muted
        )
        // Giving each button weight 1 splits the row width evenly between them.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlineButton(
                "Vazgeç",
                Modifier.weight(1f),
                onClick = { confirmReset.value = false }
            )
            // Clears the flag before starting the reset, so the prompt is dismissed in the same
            // click.
            PrimaryButton("Sil", Modifier.weight(1f), onClick = {
                confirmReset.value = false
                vm.resetAll()
            })
        }
    }
}
