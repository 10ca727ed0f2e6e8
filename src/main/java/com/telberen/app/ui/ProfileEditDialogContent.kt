/*
 * Renders the body of a profile-editing dialog with a name field, gender chips, an age slider and
 * cancel/save buttons. Every control reads and writes the caller's MutableState holders directly,
 * so each edit recomposes the dialog and the caller keeps the values. Cancel only calls onDismiss.
 * Save builds a Profile from the trimmed name and the current gender and age, then hands it to
 * onSave.
 */
package com.telberen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telberen.app.data.Profile

/**
 * Holds no state of its own, so the caller sets the starting values by what it puts in the holders
 * before showing this.
 */
class ProfileEditDialogContent(
    private val c: BrandColors,
    private val name: MutableState<String>,
    private val gender: MutableState<String>,
    private val age: MutableIntState,
    private val onDismiss: () -> Unit,
    private val onSave: (Profile) -> Unit,
) {
    @Composable fun Content() {
        Txt("Bilgilerimi düzenle", style = Type.headline.copy(fontSize = 22.sp))
        SectionLabel("Adın", Modifier.padding(top = 18.dp))
        val tf = Type.title.copy(color = c.ink, fontSize = 19.sp)
        // take(40) caps stored input, so pasting 50 characters keeps the first 40; surrounding
        // spaces stay in the state and are removed only at save time.
        BasicTextField(
            value = name.value, onValueChange = { name.value = it.take(40) },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp), textStyle = tf,
            keyboardOptions = KeyboardOptions(capitalization = androidx.compose.ui.text.input.KeyboardCapitalization.Words),
            singleLine = true,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(c.brand),
        )
        Box(Modifier.fillMaxWidth().padding(top = 6.dp).height(2.dp).background(c.hairline))

        SectionLabel("Cinsiyet", Modifier.padding(top = 18.dp))
        Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // chunked(2) lays entries out two per row; with an odd count the last row holds a
            // single chip.
            for (row in GENDERS.chunked(2)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    for ((code, label) in row) {
                        // Selection is plain equality on the code, so if gender.value matches no
                        // entry, no chip is highlighted.
                        val on = gender.value == code
                        val shape = RoundedCornerShape(12.dp)
                        Box(
                            Modifier.weight(1f).bounceClick { gender.value = code }.clip(shape)
                                .background(selectedColor(on, c.brandSoft, c.surface))
                                .border(if (on) 2.dp else 1.dp, selectedColor(on, c.brand, c.hairline), shape)
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center,
                        ) { Txt(label, style = Type.body.copy(fontWeight = if (on) FontWeight.Bold else FontWeight.Medium)) }
                    }
                }
            }
        }

        SectionLabel("Yaş: ${age.intValue}", Modifier.padding(top = 18.dp))
        // toInt() truncates the slider value, so 27.9 is stored as 27; the range keeps age between
        // 13 and 80.
        BrandSlider(age.intValue.toFloat(), { age.intValue = it.toInt() }, 13f..80f)

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlineButton("Vazgeç", Modifier.weight(1f), onClick = onDismiss)
            // Enabled needs at least two characters after trim: " A " trims to "A" and stays
            // disabled, while "Al" enables saving.
            PrimaryButton("Kaydet", Modifier.weight(1f), enabled = name.value.trim().length >= 2,
                onClick = { onSave(Profile(name.value.trim(), gender.value, age.intValue)) })
        }
    }
}
