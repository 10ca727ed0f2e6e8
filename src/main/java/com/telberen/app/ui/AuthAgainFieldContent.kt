/*
 * Renders the repeat-password input, bound to the same shared state holders as the rest of the
 * auth card. Typing writes into again and clears error, and the keyboard's Done action passes
 * every holder to authCardGo.
 */
package com.telberen.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * Input is capped at 128 characters, so a 200-character paste keeps the first 128; the text is
 * masked while show is false.
 */
@Composable
private fun AnimatedVisibilityScope.AuthAgainFieldContent(
    onBusy: (Boolean) -> Unit,
    submit: (AuthMode, String, String, (String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
    again: MutableState<String>,
    error: MutableState<String?>,
    show: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    username: MutableState<String>,
    mode: MutableState<AuthMode>,
    password: MutableState<String>,
) = AuthField(
    "Şifre (tekrar)", again.value,
    { again.value = it.take(128); error.value = null },
    KeyboardType.Password, !show.value,
    ime = ImeAction.Done,
    onDone = remember(onBusy, submit, onDismiss) {
        {
            // The holders are read when Done is pressed, not when this lambda is remembered, so
            // the latest typed values are submitted.
            authCardGo(
                onBusy,
                submit,
                busy,
                username,
                mode,
                password,
                again,
                error,
                onDismiss
            )
        }
    },
)
