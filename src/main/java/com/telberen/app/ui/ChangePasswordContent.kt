/*
 * Renders a change-password form whose values, error and busy flag live in MutableState holders
 * owned by the caller. Typing in either field clears the shown error. Saving sets busy, passes
 * both passwords to onSubmit and waits for its done callback. A null result closes the form
 * through onDismiss, while a message is shown under the fields.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Şifre değiştir içeriği: mevcut + yeni şifre alanları, hata metni ve Vazgeç/Kaydet düğmeleri.
 */
@Composable
fun ChangePasswordContent(
    oldPassword: MutableState<String>,
    newPassword: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onSubmit: (oldPw: String, newPw: String, done: (String?) -> Unit) -> Unit,
) {
    Txt("Şifreyi değiştir", style = Type.headline.copy(fontSize = 22.sp))
    // Clearing error on each edit keeps an old failure message from staying on screen once the
    // user changes the input.
    AuthField("Mevcut şifre", oldPassword.value, { oldPassword.value = it; error.value = null }, keyboard = KeyboardType.Password, hidden = true, ime = ImeAction.Next)
    AuthField("Yeni şifre (en az 8 karakter)", newPassword.value, { newPassword.value = it; error.value = null }, keyboard = KeyboardType.Password, hidden = true, ime = ImeAction.Done)
    error.value?.let { Txt(it, Type.small, color = B.c.brand, modifier = Modifier.padding(top = 12.dp)) }
    Txt("Diğer cihazlardaki oturumların kapanır.", Type.small, color = B.c.muted, modifier = Modifier.padding(top = 12.dp))
    Row(Modifier.padding(top = 18.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        OutlineButton("Vazgeç", enabled = !busy.value, modifier = Modifier.weight(1f), onClick = onDismiss)
        // Kaydet is enabled only when not busy, the current password is non-empty and the new one
        // has at least 8 characters, so "abc1234" (7) keeps it disabled.
        PrimaryButton(if (busy.value) "…" else "Kaydet", enabled = !busy.value && oldPassword.value.isNotEmpty() && newPassword.value.length >= 8, modifier = Modifier.weight(1f)) {
            // busy is set before the call, which disables both buttons so a second tap cannot
            // start another submit while one is pending.
            busy.value = true
            // If done is never invoked, busy stays true and both buttons remain disabled.
            onSubmit(oldPassword.value, newPassword.value) { err ->
                busy.value = false
                if (err == null) onDismiss() else error.value = err
            }
        }
    }
}
