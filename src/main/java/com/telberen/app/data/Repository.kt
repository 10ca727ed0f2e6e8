/*
 * Keeps the local Store and the HaberApi client in step for session, device registration,
 * preferences and cached news. Each change is written to the Store first, then the auth token is
 * copied into HaberApi.authToken. After that, syncDevice re-registers the device, and refreshNews
 * reloads the news, caches it and redraws the widget. HaberApi.authToken is the shared state and
 * must match the stored token.
 */
package com.telberen.app.data

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.telberen.app.widget.NewsWidgetProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume

/**
 * Tüm uygulama verisinin tek kapısı: yerel depo (Store) ile HaberApi arasında
 * oturum, cihaz kaydı, tercihler ve haber önbelleğini yönetir.
 */
class Repository(private val context: Context) {

    val store = Store(context)

    init {
        // runBlocking blocks the constructing thread until the saved token is read, so HaberApi
        // carries the session before any call.
        HaberApi.authToken = runBlocking { store.authTokenNow() }
    }

    /** FCM device token'ı; alınamazsa null. */
    private suspend fun fcmToken(): String? = runCatching {
        // Turns the Firebase task callback into a suspension: a failed task resumes with null, and
        // runCatching maps any thrown error to null as well.
        suspendCancellableCoroutine<String?> { c ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                c.resume(if (it.isSuccessful) it.result else null)
            }
        }
    }.getOrNull()

    /** Cihaz + seçili kategoriler backend'e senkron; başarıyı döndürür. */
    suspend fun syncDevice(token: String? = null): Boolean {
        return runCatching {
            // The token is taken from the argument, then the Store, then a fresh FCM request; if
            // all are null, error throws and the function returns false.
            val t = token ?: store.token() ?: fcmToken() ?: error("token yok")
            store.setToken(t)
            HaberApi.authToken = store.authTokenNow()
            val prefs = store.sourcePrefsNow().effective(store.premium.first())
            // The returned Boolean is read as whether the server accepted the session.
            val authOk = HaberApi.registerDevice(
                t,
                store.categoriesNow(),
                store.profileNow(),
                prefs,
            )
            // Sunucu oturumu kabul etmediyse yerel oturumu temizle.
            if (!authOk) { store.clearAuth(); HaberApi.authToken = null }
        }.isSuccess
    }

    /** Kategori seçimini kaydet ve cihazı senkronla. */
    suspend fun setCategories(slugs: Set<String>): Boolean {
        store.setCategories(slugs)
        // Categories stay saved even when the sync reports false.
        return syncDevice()
    }

    /** (Yeniden) yükle + önbelleğe al + widget'i tazele. */
    suspend fun refreshNews(): Result<List<News>> = runCatching {
        val cats = store.categoriesNow()
        val prefs = store.sourcePrefsNow().effective(store.premium.first())
        val items = HaberApi.news(cats, prefs = prefs)
        store.setRecent(items)
        NewsWidgetProvider.refresh(context)
        items
    }

    /** Outlet tercihlerini kaydet, cihaz + önbelleği güncelle. */
    suspend fun setSourcePrefs(p: SourcePrefs) {
        store.setSourcePrefs(p)
        // Both results are ignored, so the preferences stay stored even if the network calls fail.
        syncDevice()
        refreshNews()
    }

    suspend fun resetAll() {
        // A failed unregister is swallowed so the local wipe still runs.
        store.token()?.let { runCatching { HaberApi.unregisterDevice(it) } }
        store.clearAll()
        HaberApi.authToken = null
        NewsWidgetProvider.refresh(context)
    }

    // --- auth -------------------------------------------------------------

    private suspend fun applyAuth(r: AuthResult) {
        store.setAuth(r.token, r.user.username)
        HaberApi.authToken = r.token
        val u = r.user
        // The profile is overwritten only when the server sends at least one field; a null name
        // becomes an empty string.
        if (u.name != null || u.age != null || u.gender != null)
            store.setProfile(Profile(u.name.orEmpty(), u.gender, u.age))
        if (u.categories.isNotEmpty()) store.setCategories(u.categories.toSet())
        if (u.keywords.isNotEmpty() || u.favSources.isNotEmpty() || u.blockedSources.isNotEmpty())
            store.setSourcePrefs(SourcePrefs(u.keywords, u.favSources, u.blockedSources))
        // Everything is stored before syncDevice so the registration sends the server's categories
        // and preferences.
        store.setOnboarded(true)
        syncDevice()
        refreshNews()
    }

    suspend fun login(username: String, password: String) =
        runCatching { applyAuth(HaberApi.login(username.trim(), password)) }

    suspend fun register(username: String, password: String): Result<Unit> =
        runCatching {
            // Unlike login, this skips applyAuth, so the onboarded flag is not set here and news
            // is not refreshed.
            val r = HaberApi.register(
                username.trim(), password,
                store.profileNow(), store.categoriesNow(), store.sourcePrefsNow(),
            )
            store.setAuth(r.token, r.user.username)
            HaberApi.authToken = r.token
            syncDevice()
        }

    suspend fun logout() {
        HaberApi.logout()
        store.clearAuth()
        HaberApi.authToken = null
        syncDevice()
    }

    suspend fun changePassword(old: String, newPassword: String): Result<Unit> =
        runCatching { HaberApi.changePassword(old, newPassword) }

    suspend fun deleteAccount(password: String) =
        runCatching {
            // The local session is cleared only when the server call returns without throwing.
            HaberApi.deleteAccount(password)
            store.clearAuth()
            HaberApi.authToken = null
        }
}
