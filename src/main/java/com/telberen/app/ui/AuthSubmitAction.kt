/*
 * Builds the submit callback for the auth card.
 */
package com.telberen.app.ui

import androidx.compose.runtime.MutableState

/**
 * Each call returns a new lambda forwarding all holders to authCardGo, which reads their values
 * only when the lambda runs.
 */
private fun AuthSubmitAction(
    onBusy: (Boolean) -> Unit,
    submit: (AuthMode, String, String, (String?) -> Unit) -> Unit,
    busy: MutableState<Boolean>,
    username: MutableState<String>,
    mode: MutableState<AuthMode>,
    password: MutableState<String>,
    again: MutableState<String>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
): () -> Unit =
    { authCardGo(onBusy, submit, busy, username, mode, password, again, error, onDismiss) }
