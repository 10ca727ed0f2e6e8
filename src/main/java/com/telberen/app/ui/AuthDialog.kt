/*
 * Builds the Compose dialogs for signing in, registering, changing a password and deleting an
 * account. AuthDialog wraps AuthCard in a Dialog and mirrors the card's busy flag upward, so the
 * dialog ignores dismiss requests while a request runs. AuthCard keeps the form state and runs
 * validate before each submit. It then hands the trimmed, lowercased username and the password to
 * the caller's submit. That callback clears busy, then either closes the card on a null result or
 * shows the returned message. ChangePasswordDialog and DeleteAccountDialog create remembered state
 * holders and pass them into their content composables.
 */
package com.telberen.app.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.util.Locale

/**
 * Register-mode usernames must be 3 to 24 characters drawn from lowercase letters, digits,
 * underscore or dot. The input is trimmed and lowercased before matching, so "Ali.K" passes as
 * "ali.k".
 */
private val UsernameRegex = Regex("^[a-z0-9_.]{3,24}$")

@Composable
fun AuthDialog(initialMode: AuthMode, onDismiss: () -> Unit, submit: (AuthMode, String, String, (String?) -> Unit) -> Unit) {
    // Local copy of the card's busy flag, fed through onBusy, so the dismiss request below does
    // nothing while a submit is pending.
    var busy by remember { mutableStateOf(false) }
    Dialog(onDismissRequest = { if (!busy) onDismiss() }) {
        AuthCard(initialMode, onDismiss, submit, onBusy = { busy = it })
    }
}

/** Sign-in / register card. */
@Composable
fun AuthCard(initialMode: AuthMode, onDismiss: () -> Unit, submit: (AuthMode, String, String, (String?) -> Unit) -> Unit, onBusy: (Boolean) -> Unit = {}) {
    val c = B.c
    // Form state is remembered per card. The tabs clear only the error, so a typed username and
    // passwords survive a mode switch.
    var mode by remember { mutableStateOf(initialMode) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var again by remember { mutableStateOf("") }
    var show by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Submit path shared by the button and the keyboard Done actions. The busy guard drops repeat
    // presses while a request is outstanding. Busy is reset only inside the submit callback, so
    // the caller must invoke it for the card to become usable again.
    fun go() {
        if (busy) return
        error = validate(username, mode, password, again)
        if (error != null) return
        busy = true
        onBusy(true)
        // The username is sent as validate checks it: "  Ali_1 " goes out as "ali_1".
        submit(mode, username.trim().lowercase(), password) { err ->
            busy = false
            onBusy(false)
            // A null result means success and closes the card through onDismiss. Any string goes
            // into the animated error slot and leaves the form open for another try.
            if (err == null) onDismiss() else error = err
        }
    }

    DialogCard {
            // Mode tabs.
            Row(Modifier.fillMaxWidth()) {
                // Switching tabs clears the error, so a message produced under the other mode does
                // not linger.
                ModeTab("Giriş yap", selected = mode == AuthMode.Login, modifier = Modifier.weight(1f)) {
                    mode = AuthMode.Login; error = null
                }
                ModeTab("Hesap oluştur", selected = mode == AuthMode.Register, modifier = Modifier.weight(1f)) {
                    mode = AuthMode.Register; error = null
                }
            }

            Txt(
                if (mode == AuthMode.Login) "Hesabına gir; tercihlerin bu telefona yüklenir."
                else "İsteğe bağlı: tercihlerini hesabında sakla, yeni telefonda geri yükle.",
                style = Type.small, color = c.muted, modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
            )

            // The 24-character cap applies before trimming, so surrounding spaces count toward it.
            // Every edit also clears the visible error.
            AuthField("Kullanıcı adı", username, { username = it.take(24); error = null },
                keyboard = KeyboardType.Text, hidden = false, ime = ImeAction.Next)
            // In Login mode the password is the last field, so its Done key submits. In Register
            // mode it uses Next, and the repeat field's Done submits instead.
            AuthField("Şifre", password, { password = it.take(128); error = null },
                keyboard = KeyboardType.Password, hidden = !show, ime = if (mode == AuthMode.Login) ImeAction.Done else ImeAction.Next,
                onDone = { if (mode == AuthMode.Login) go() },
                trailing = { Txt(if (show) "Gizle" else "Göster", style = Type.small, color = c.brand,
                    modifier = Modifier.clip(RoundedCornerShape(2.dp)).clickable { show = !show }) })

            // The repeat field exists only in Register mode. Its value survives a switch to Login
            // but is compared only when registering.
            androidx.compose.animation.AnimatedVisibility(visible = mode == AuthMode.Register) {
                Column {
                    AuthField("Şifreyi tekrarla", again, { again = it.take(128); error = null },
                        keyboard = KeyboardType.Password, hidden = !show, ime = ImeAction.Done,
                        onDone = { go() })
                }
            }

            // Animates between error values: a new message slides in from above while the old one
            // slides down and fades out. A null target renders nothing.
            androidx.compose.animation.AnimatedContent(targetState = error, label = "authErr",
                transitionSpec = {
                    (slideInVertically { -it / 2 } + fadeIn()).togetherWith(slideOutVertically { it / 2 } + fadeOut())
                }
            ) { msg -> if (msg != null) Txt(msg, style = Type.small, color = c.brand, modifier = Modifier.padding(top = 10.dp)) }

            Row(Modifier.padding(top = 18.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both buttons are disabled while busy, matching the dialog's dismiss guard.
                OutlineButton("Vazgeç", Modifier.weight(1f), enabled = !busy, onClick = onDismiss)
                PrimaryButton(
                    if (busy) "…" else if (mode == AuthMode.Login) "Giriş yap" else "Oluştur",
                    Modifier.weight(1f), enabled = !busy, onClick = { go() }
                )
            }

            // This note appears only in Register mode, under the buttons.
            if (mode == AuthMode.Register) {
                Txt(
                    "Şifreni unutursan e-posta ile sıfırlanmaz; yöneticiden geçici şifre istemen gerekir. Bu yüzden şifreni güvenli bir yere not et.",
                    style = Type.small.copy(fontSize = 11.sp, lineHeight = 15.sp), color = c.muted,
                    modifier = Modifier.padding(top = 14.dp)
                )
            }
    }
}

/** AuthCard'daki go() adımı, durumları dışarıdan alan derlenmiş biçimiyle (AuthSubmitAction, AuthAgainFieldContent). */
internal fun authCardGo(
    onBusy: (Boolean) -> Unit,
    submit: (AuthMode, String, String, (String?) -> Unit) -> Unit,
    busy: MutableState<Boolean>,
    username: MutableState<String>,
    mode: MutableState<AuthMode>,
    password: MutableState<String>,
    again: MutableState<String>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
) {
    // Same sequence as go() in AuthCard, with every piece of state passed in as a MutableState
    // holder. The busy guard, validation order and callback handling are identical.
    if (busy.value) return
    error.value = validate(username.value, mode.value, password.value, again.value)
    if (error.value != null) return
    busy.value = true
    onBusy(true)
    submit(mode.value, username.value.trim().lowercase(), password.value) { err ->
        busy.value = false
        onBusy(false)
        if (err == null) onDismiss() else error.value = err
    }
}

/**
 * Returns the first failing rule's message, or null when the input may be sent. In Register mode
 * an empty username already fails the regex, so the emptiness message appears only in Login mode.
 * For example, "ab" fails when registering but passes when logging in. Login checks only that both
 * fields are non-empty.
 */
private fun validate(username: String, mode: AuthMode, password: String, again: String): String? {
    val u = username.trim().lowercase()
    return when {
        mode == AuthMode.Register && !UsernameRegex.matches(u) -> "Kullanıcı adı 3-24 karakter olmalı (harf, rakam, _ ve .)"
        u.isEmpty() -> "Kullanıcı adını yaz"
        mode == AuthMode.Register && password.length < 8 -> "Şifre en az 8 karakter olmalı"
        password.isEmpty() -> "Şifreni yaz"
        // Passwords are compared exactly and never trimmed, so "secret12" against "secret12 "
        // fails.
        mode == AuthMode.Register && password != again -> "Şifreler aynı değil"
        else -> null
    }
}

@Composable
private fun ModeTab(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The underline width animates between 0 and 40 dp, so on a switch one tab's bar shrinks while
    // the other's grows.
    val underline by androidx.compose.animation.core.animateDpAsState(
        targetValue = if (selected) 40.dp else 0.dp, label = "tab")
    Column(
        modifier.bounceClick(haptic = false, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Txt(label, style = Type.title.copy(fontSize = 16.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium),
            color = selectedColor(selected, B.c.ink, B.c.muted))
        Box(Modifier.padding(top = 6.dp).width(underline).height(3.dp).clip(RoundedCornerShape(2.dp)).background(B.c.brand))
    }
}

@Composable
fun AuthField(
    label: String, value: String, onChange: (String) -> Unit,
    keyboard: KeyboardType, hidden: Boolean, ime: ImeAction,
    onDone: () -> Unit = {}, trailing: (@Composable () -> Unit)? = null
) {
    val c = B.c
    var focused by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalAlignment = Alignment.Start) {
        // Uppercasing with the Turkish locale maps i to dotted İ, so "Şifre" shows as "ŞİFRE"
        // rather than "ŞIFRE".
        Txt(label.uppercase(Locale("tr", "TR")), style = Type.label, color = if (focused) c.brand else c.muted)
        Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Autocorrect and capitalization are off, so usernames and passwords arrive as typed.
            // The password transformation masks only the display; the value passed to onChange
            // stays plain.
            BasicTextField(
                value = value, onValueChange = onChange,
                singleLine = true,
                visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false,
                    keyboardType = keyboard, imeAction = ime
                ),
                keyboardActions = KeyboardActions(onDone = { onDone() }),
                textStyle = Type.title.copy(fontSize = 18.sp, color = c.ink),
                cursorBrush = SolidColor(c.brand),
                modifier = Modifier.weight(1f).onFocusChanged { focused = it.isFocused }
            )
            trailing?.invoke()
        }
        // The rule under the field thickens from 1 to 2 dp and takes the brand colour while
        // focused, matching the label colour above.
        Box(Modifier.fillMaxWidth().padding(top = 6.dp).height(if (focused) 2.dp else 1.dp)
            .background(if (focused) c.brand else c.hairline))
    }
}

// ── Change password ────────────────────────────────────────────────────────────

@Composable
fun ChangePasswordDialog(onDismiss: () -> Unit, submit: (String, String, (String?) -> Unit) -> Unit) {
    // State is created here, not inside the content, so the dismiss guard can read busy directly.
    // The content composable receives the same holders and updates them.
    val old = remember { mutableStateOf("") }
    val new = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Dialog(onDismissRequest = { if (!busy.value) onDismiss() }) {
        DialogCard { ChangePasswordContent(old, new, error, busy, onDismiss, submit) }
    }
}

// ── Delete account (danger) ────────────────────────────────────────────────────

@Composable
fun DeleteAccountDialog(onDismiss: () -> Unit, submit: (String, (String?) -> Unit) -> Unit) {
    val pw = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The dismiss request does nothing while busy is true, so the deletion request cannot be
    // abandoned halfway by tapping outside.
    Dialog(onDismissRequest = { if (!busy.value) onDismiss() }) {
        DialogCard { DeleteAccountDialogContent(pw, error, busy, submit, onDismiss).Content() }
    }
}
