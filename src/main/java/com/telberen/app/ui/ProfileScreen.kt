/*
 * Builds the profile tab as one LazyColumn of items, then draws whichever dialogs its rows have
 * opened. Each open dialog is a remembered flag or nullable value: a row sets it and the dialog's
 * dismiss clears it. The paywall can be reached from several dialogs, and those dialogs clear
 * their own state first. Several flows are kept as State holders rather than unwrapped, and are
 * passed to item classes that read the current value when they compose. Every change goes through
 * MainViewModel or Billing; this composable itself holds only dialog state and the edit form's
 * fields.
 */
package com.telberen.app.ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.data.Billing

/** Sources dialog being shown: favourites or blocked sources. */
private enum class SourceList { Favorites, Blocked }

/**
 * Profil sekmesi: başlık, özet, premium, hesap, kaynaklar ve konular, kişisel bilgiler,
 * bildirimler, tema, yazı boyutu ve sıfırlama; satırların açtığı diyaloglar da burada.
 */
@Composable
fun ProfileScreen(vm: MainViewModel) {
    val c = B.c
    val ctx = LocalContext.current
    // Kept as a State holder, not read with by, so the item helpers receive the holder and read
    // its latest value.
    val profile = vm.profile.collectAsStateWithLifecycle()
    val selected = vm.selected.collectAsStateWithLifecycle()
    val notify = vm.notificationsEnabled.collectAsStateWithLifecycle()
    val news = vm.news.collectAsStateWithLifecycle()
    val quiet = vm.quiet.collectAsStateWithLifecycle()
    val premium = Billing.premium.collectAsStateWithLifecycle()
    val account by vm.account.collectAsStateWithLifecycle()
    val themeId by vm.themeId.collectAsStateWithLifecycle()
    val fontScale by vm.fontScale.collectAsStateWithLifecycle()
    val prefs by vm.sourcePrefs.collectAsStateWithLifecycle()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val about by vm.about.collectAsStateWithLifecycle()
    val plans by Billing.plans.collectAsStateWithLifecycle()
    val status by Billing.status.collectAsStateWithLifecycle()

    // Remembered flags that are also handed to item helpers; while a flag is true, its dialog
    // stays on screen.
    val paywall = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    val authMode = remember { mutableStateOf<AuthMode?>(null) }
    val changePw = remember { mutableStateOf(false) }
    val deleteAcc = remember { mutableStateOf(false) }
    val confirmReset = remember { mutableStateOf(false) }
    // Null means no sources dialog is open; a value says which list the dialog edits.
    var sources by remember { mutableStateOf<SourceList?>(null) }
    var keywords by remember { mutableStateOf(false) }
    // Read during composition, not observed, so a change in system settings shows only on the next
    // recomposition.
    val systemAllowed = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
    // Kaynak adayları: sunucunun yayıncı listesi ve akıştaki kaynaklar.
    LaunchedEffect(Unit) { vm.loadAbout() }
    // Server publishers come first, then feed source names; distinct keeps the first occurrence,
    // so a name in both lists appears once. While about is null, only feed names are candidates.
    val candidates = (about?.publishers.orEmpty() + news.value.mapNotNull { it.sourceName }).distinct()

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { with(ProfileItemContent(c, profile)) { Content() } }
        item {
            Column(Modifier.fillMaxWidth().padding(top = 56.dp).staggered(1), horizontalAlignment = Alignment.CenterHorizontally) {
                // A blank name shows as "Misafir", and the account row appears only when account
                // is non-null.
                Txt(profile.value.name.ifBlank { "Misafir" }, Type.headline)
                account?.let { AccountNameRow(it, c) }
            }
        }
        item { StatsRowItem(c, systemAllowed, selected, notify, news).Content() }
        item { PremiumBannerItem(premium, ctx, paywall).Content() }
        item { AccountGroupItem(vm, c, account, authMode, changePw, deleteAcc)(this) }
        item {
            Group("Kaynaklar", Modifier.staggered(5)) {
                // ifEmpty { null } turns an empty list into a null subtitle, so the row shows its
                // title alone.
                SettingRow("Favori kaynaklar", prefs.favorites.joinToString(", ").ifEmpty { null }, { sources = SourceList.Favorites })
                Hairline(Modifier.padding(start = 18.dp))
                SettingRow("Engellenen kaynaklar", prefs.blocked.joinToString(", ").ifEmpty { null }, { sources = SourceList.Blocked })
                Hairline(Modifier.padding(start = 18.dp))
                SettingRow("Anahtar kelimeler", prefs.keywords.joinToString(", ").ifEmpty { null }, { keywords = true })
            }
        }
        item {
            Group("Konular", Modifier.staggered(5)) {
                // With no categories, a single non-clickable row says whether loading is still
                // running or has failed.
                if (ui.categories.isEmpty()) SettingRow(if (ui.loading) "Konular yükleniyor…" else "Konular yüklenemedi")
                // Each topic row toggles its slug, and its check reflects whether the slug is in
                // the current selected set.
                ui.categories.forEach { cat ->
                    SettingRow(cat.name, onClick = { vm.toggle(cat.slug) }, trailing = { CheckDot(cat.slug in selected.value) })
                }
            }
        }
        item { with(ProfileInfoItem(c, profile, editing)) { invoke() } }
        item { ProfileNotificationsItem(ctx, systemAllowed, vm, notify, premium, paywall, quiet).Content(this) }
        item { Group("Tema", Modifier.staggered(8)) { ThemeGroupContent(premium.value, themeId, vm, paywall)() } }
        item {
            Group("Yazı boyutu", Modifier.staggered(9)) {
                Column(Modifier.padding(18.dp)) {
                    Txt("Haber metinleri bu boyutta görünür.", Type.body)
                    // The scale is limited to 0.85–1.3, and each change goes straight to the view
                    // model.
                    BrandSlider(fontScale, { vm.setFontScale(it) }, 0.85f..1.3f)
                }
            }
        }
        item {
            Group("Veriler", Modifier.staggered(10)) {
                // This row only opens a confirmation; the reset itself runs from
                // ResetConfirmContent.
                SettingRow("Verilerimi sıfırla", "Profil, konular ve tercihler silinir.", { confirmReset.value = true }, c.brand)
            }
        }
    }

    // On submit, login or register is chosen by the mode the dialog reports back, not by m; done
    // is passed through to the view model.
    authMode.value?.let { m ->
        AuthDialog(m, { authMode.value = null }) { mode, u, p, done ->
            if (mode == AuthMode.Login) vm.login(u, p, done) else vm.register(u, p, done)
        }
    }
    if (changePw.value) ChangePasswordDialog({ changePw.value = false }) { o, n, done -> vm.changePassword(o, n, done) }
    if (deleteAcc.value) DeleteAccountDialog({ deleteAcc.value = false }) { pw, done -> vm.deleteAccount(pw, done) }
    // The form state is remembered inside this branch. It is dropped when the dialog closes and
    // refilled from the saved profile the next time the dialog opens.
    if (editing.value) {
        val name = remember { mutableStateOf(profile.value.name) }
        val gender = remember { mutableStateOf(profile.value.gender ?: "") }
        // A missing age starts the picker at 25, and a missing gender starts as an empty string.
        val age = remember { mutableIntStateOf(profile.value.age ?: 25) }
        Dialog({ editing.value = false }) {
            DialogCard {
                // Saving updates the profile first and then closes the dialog.
                ProfileEditDialogContent(c, name, gender, age, { editing.value = false }) {
                    vm.updateProfile(it); editing.value = false
                }.Content()
            }
        }
    }
    if (confirmReset.value) Dialog({ confirmReset.value = false }) { DialogCard { ResetConfirmContent(c, vm, confirmReset)() } }
    // One dialog serves both lists: fav picks the list being edited, and the other list is passed
    // as blockedOrFavorite.
    sources?.let { which ->
        val fav = which == SourceList.Favorites
        // onChange copies the prefs and replaces only the edited list. onUpgrade clears sources
        // before opening the paywall, so the two dialogs never stack.
        SourcesDialog(
            if (fav) "Favori kaynaklar" else "Engellenen kaynaklar",
            if (fav) "Bu kaynakların haberleri akışta öne çıkar." else "Bu kaynakların haberleri akışta ve bildirimlerde görünmez.",
            selected = if (fav) prefs.favorites else prefs.blocked,
            blockedOrFavorite = if (fav) prefs.blocked else prefs.favorites,
            candidates = candidates,
            premium = premium.value,
            onChange = { vm.setSourcePrefs(if (fav) prefs.copy(favorites = it) else prefs.copy(blocked = it)) },
            onUpgrade = { sources = null; paywall.value = true },
            onDismiss = { sources = null },
        )
    }
    // Same pattern for keywords: an edit replaces only the keyword list, and upgrading closes this
    // dialog before the paywall opens.
    if (keywords) KeywordsDialog(
        prefs.keywords, premium.value,
        { vm.setSourcePrefs(prefs.copy(keywords = it)) },
        { keywords = false; paywall.value = true },
        { keywords = false },
    )
    // Subscribing needs an Activity, so if the context is not one the tap does nothing. Restore
    // asks Billing to refresh.
    if (paywall.value) PaywallDialog(
        plans, status,
        onSubscribe = { plan -> (ctx as? Activity)?.let { Billing.launch(it, plan) } },
        onRestore = { Billing.refresh() },
        onDismiss = { paywall.value = false },
    )
}
