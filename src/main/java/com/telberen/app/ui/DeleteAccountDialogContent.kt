/*
 * Renders the account deletion dialog body: a warning, a password field, an optional error line,
 * and cancel and delete buttons. All three pieces of state live in MutableState objects owned by
 * the caller, so the caller must remember them across recompositions. Delete sets busy, then
 * passes the password and a callback to submit. The callback clears busy and either dismisses the
 * dialog when the error is null or shows the returned error.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Hesap silme diyaloğunun gövdesi; parolayı bu kapsamdaki durumda tutar. */
internal class DeleteAccountDialogContent(
    private val pwState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val submit: (String, (String?) -> Unit) -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    fun Content() {
        Txt("Hesabı sil", Type.headline.copy(fontSize = 22.sp))
        Txt(
            "Hesabın ve hesaba kaydedilen tercihlerin silinir. Bu telefondaki profilin ve konuların kalır, misafir olarak devam edersin.",
            Type.body,
            Modifier.padding(top = 8.dp),
            B.c.muted,
        )
        // Each edit clears any earlier error, so a stale message does not stay under a changed
        // password.
        AuthField(
            label = "Şifren",
            value = pwState.value,
            onChange = { pwState.value = it; errorState.value = null },
            keyboard = KeyboardType.Password,
            hidden = true, ime = ImeAction.Done,
        )
        errorState.value?.let { Txt(it, Type.small, Modifier.padding(top = 12.dp), B.c.brand) }
        Row(Modifier.padding(top = 18.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlineButton("Vazgeç", enabled = !busyState.value, onClick = onDismiss, modifier = Modifier.weight(1f))
            // Delete is enabled only while idle and with a nonempty password, which blocks a
            // second submission while submit is still pending.
            PrimaryButton(
                text = if (busyState.value) "…" else "Sil",
                enabled = !busyState.value && pwState.value.isNotEmpty(),
                modifier = Modifier.weight(1f),
                onClick = {
                    busyState.value = true
                    submit(pwState.value) { err ->
                        busyState.value = false
                        if (err == null) onDismiss() else errorState.value = err
                    }
                },
            )
        }
    }
}
