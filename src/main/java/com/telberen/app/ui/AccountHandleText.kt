/*
 * Shows the account name as muted "@name" body text; the top-level wrapper passes the plain string
 * through rememberUpdatedState, so the class reads the newest name on each recomposition.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState

/** Hesap kimliği — düz @hesap metni. */
class AccountHandleText(
    private val colors: BrandColors,
    private val account: State<String>,
) {
    @Composable
    fun Content() {
        Txt("@${account.value}", Type.body, color = colors.muted)
    }
}

/** Hesap satırındaki @kullanıcı adı. */
@Composable
fun AccountNameRow(account: String, c: BrandColors) = AccountHandleText(c, rememberUpdatedState(account)).Content()
