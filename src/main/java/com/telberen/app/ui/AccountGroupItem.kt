/*
 * Renders the account section of a settings list, switching on whether an account name is present.
 * Its rows do no work of their own. Each one only sets one of the shared MutableState values
 * handed in by the caller (authMode, changePw, deleteAcc) or calls logout on the view model. The
 * owning screen must therefore observe those states to show the matching sign-in, password or
 * delete flows.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/* Hesap grubu. Misafirse "Giriş yap" satırı; girişliyse
   kullanıcı adı + şifre değiştir / çıkış / hesabı sil. */
internal class AccountGroupItem(
    private val vm: MainViewModel,
    private val c: BrandColors,
    private val account: String?,
    private val authMode: MutableState<AuthMode?>,
    private val changePw: MutableState<Boolean>,
    private val deleteAcc: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Group("Hesap", Modifier.staggered(4)) {
            // A null account means guest mode, so only the sign-in row appears; any non-null name,
            // even a blank one, gets the four signed-in rows.
            if (account == null) {
                // Setting authMode to Login is how this group starts the auth flow; the caller
                // decides what a non-null mode displays.
                SettingRow(
                    title = "Giriş yap veya hesap oluştur",
                    subtitle = "İsteğe bağlı. Tercihlerini hesabında sakla, yeni telefonda geri yükle.",
                    onClick = { authMode.value = AuthMode.Login },
                )
            } else {
                SettingRow(
                    title = "Kullanıcı adı",
                    trailing = { AccountNameRow(account, c) },
                )
                // Hairlines sit only between rows, never after the last, and are inset 18dp from
                // the start.
                Hairline(Modifier.padding(start = 18.dp))
                SettingRow(title = "Şifreyi değiştir", onClick = { changePw.value = true })
                Hairline(Modifier.padding(start = 18.dp))
                // Logout is the only action here sent straight to the view model rather than
                // through a flag.
                SettingRow(title = "Çıkış yap", onClick = { vm.logout() })
                Hairline(Modifier.padding(start = 18.dp))
                // This only raises deleteAcc; any confirmation is up to whoever observes that
                // state.
                SettingRow(title = "Hesabı sil", onClick = { deleteAcc.value = true }, tint = c.brand)
            }
        }
    }
}
