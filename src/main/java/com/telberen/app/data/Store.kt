/*
 * Persists app settings in one preferences DataStore through typed keys, read-only Flows mapped
 * from the shared data stream, and suspend setters that each change their keys inside one edit
 * transaction. News lists and string lists are kept as JSON text and decoded leniently, so absent
 * or malformed values read as empty lists. The one-shot readers take first() of a flow instead of
 * observing it. visibleRecent joins the recent list, the premium flag and the source preferences
 * into the feed that is shown.
 */
package com.telberen.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Top-level delegate, so every Store on the same Context uses one DataStore for this file name, as
 * DataStore allows only one active instance per file.
 */
private val Context.ds by preferencesDataStore(name = "haber")

/**
 * Local preferences: user categories, cached recent
 * headlines, onboarding state, notification prefs. Uses DataStore.
 */
class Store(private val context: Context) {

    private val json = Json { ignoreUnknownKeys = true }

    // Internal keys let same-module readers such as the flow collector classes look values up in a
    // Preferences snapshot.
    internal val kCats = stringSetPreferencesKey("categories")
    private val kToken = stringPreferencesKey("fcm_token")
    internal val kNews = stringPreferencesKey("recent_news")
    internal val kName = stringPreferencesKey("name")
    internal val kGender = stringPreferencesKey("gender")
    internal val kAge = intPreferencesKey("age")
    internal val kOnboarded = booleanPreferencesKey("onboarded")
    internal val kNotify = booleanPreferencesKey("notifications")
    internal val kPremium = booleanPreferencesKey("premium")
    internal val kTheme = stringPreferencesKey("theme")
    internal val kAuthToken = stringPreferencesKey("auth_token")
    internal val kUsername = stringPreferencesKey("username")
    internal val kFont = floatPreferencesKey("font_scale")
    internal val kQuietOn = booleanPreferencesKey("quiet_on")
    internal val kQuietStart = intPreferencesKey("quiet_start")
    internal val kQuietEnd = intPreferencesKey("quiet_end")
    internal val kKeywords = stringPreferencesKey("keywords")   // JSON list
    internal val kFavs = stringPreferencesKey("fav_sources")    // JSON list
    // Also a JSON string list, written by setSourcePrefs and read via strings().
    internal val kBlocked = stringPreferencesKey("blocked_sources")

    // Like the other mapped flows here, it re-emits after an edit to any key, since nothing
    // filters out unchanged values.
    val categories: Flow<Set<String>> = context.ds.data.map { it[kCats] ?: emptySet() }
    val onboarded: Flow<Boolean> = context.ds.data.map { it[kOnboarded] ?: false }
    val recent: Flow<List<News>> = context.ds.data.map { decode(it[kNews]) }

    suspend fun setOnboarded(v: Boolean) { context.ds.edit { it[kOnboarded] = v } }

    suspend fun categoriesNow(): Set<String> = categories.first()

    suspend fun recentNow(): List<News> = recent.first()

    suspend fun token(): String? = context.ds.data.first()[kToken]

    suspend fun setCategories(v: Set<String>) { context.ds.edit { it[kCats] = v } }

    suspend fun setToken(v: String) { context.ds.edit { it[kToken] = v } }

    suspend fun setRecent(list: List<News>) {
        // Only the first MAX_RECENT items are kept: a 25-item list is stored as its first 20.
        context.ds.edit { it[kNews] = json.encodeToString(list.take(MAX_RECENT)) }
    }

    suspend fun clearAll() { context.ds.edit { it.clear() } }

    /** Prepends a single item, trims to MAX_RECENT, drops duplicates by id. */
    suspend fun addRecent(n: News) {
        // Removing any item with the same id before prepending keeps ids unique: for [A, B, C],
        // adding a new B gives [B, A, C]; with 20 stored and a new id, setRecent drops the last
        // item.
        val cur = recentNow().filterNot { it.id == n.id }
        setRecent(listOf(n) + cur)
    }

    // Null, empty or unparsable text all yield an empty list, so a corrupt value never throws to
    // readers.
    internal fun decode(raw: String?): List<News> =
        if (raw.isNullOrEmpty()) emptyList()
        else runCatching { json.decodeFromString<List<News>>(raw) }.getOrDefault(emptyList())

    // An unset name reads as an empty string, and an unset or empty gender as null.
    val profile: Flow<Profile> = context.ds.data.map {
        Profile(
            name = it[kName].orEmpty(),
            gender = it[kGender]?.takeIf { g -> g.isNotEmpty() },
            age = it[kAge]
        )
    }
    val notificationsEnabled: Flow<Boolean> = context.ds.data.map { it[kNotify] ?: true }

    suspend fun profileNow(): Profile = profile.first()

    suspend fun setProfile(p: Profile) {
        context.ds.edit {
            it[kName] = p.name
            // Null fields remove their key instead of storing a value, so profile later reads them
            // back as null.
            if (p.gender != null) it[kGender] = p.gender else it.remove(kGender)
            if (p.age != null) it[kAge] = p.age else it.remove(kAge)
        }
    }
    suspend fun setNotificationsEnabled(v: Boolean) {
        context.ds.edit { it[kNotify] = v }
    }

    val premium: Flow<Boolean> = context.ds.data.map { it[kPremium] ?: false }
    suspend fun setPremium(v: Boolean) { context.ds.edit { it[kPremium] = v } }

    // Emits the stored username even when no auth token exists, unlike AuthUsernameFlowCollector.
    val username: Flow<String?> = context.ds.data.map { it[kUsername] }

    suspend fun authTokenNow(): String? = context.ds.data.first()[kAuthToken]

    // Both keys change in one edit, so no snapshot holds only one of them from this call.
    suspend fun setAuth(token: String, username: String) {
        context.ds.edit { it[kAuthToken] = token; it[kUsername] = username }
    }

    suspend fun clearAuth() {
        context.ds.edit { it.remove(kAuthToken); it.remove(kUsername) }
    }

    /** Yazı büyüklüğü çarpanı. */
    val fontScale: Flow<Float> = context.ds.data.map { it[kFont] ?: 1f }

    /** Gösterilen popup id'leri (her popup bir kere). */
    private val kSeenPopups = stringSetPreferencesKey("seen_popups")

    suspend fun setFontScale(v: Float) { context.ds.edit { it[kFont] = v } }

    val theme: Flow<String> = context.ds.data.map { it[kTheme] ?: "kirmizi" }

    suspend fun setTheme(id: String) { context.ds.edit { it[kTheme] = id } }

    /** Sessiz saat penceresi: [startHour, endHour), gece yarısını aşabilir. */
    data class Quiet(val enabled: Boolean = false, val startHour: Int = 23, val endHour: Int = 7) {
        /**
         * Half-open window: with 23 to 7, hours 23 and 3 match while 7 and 12 do not; with 9 to
         * 17, 9 matches and 17 does not; equal bounds match nothing. The enabled flag is not
         * checked here.
         */
        fun contains(hour: Int): Boolean {
            if (startHour == endHour) return false
            return if (startHour < endHour) hour in startHour until endHour
            else hour >= startHour || hour < endHour
        }
    }

    val quiet: Flow<Quiet> = context.ds.data.map {
        Quiet(it[kQuietOn] ?: false, it[kQuietStart] ?: 23, it[kQuietEnd] ?: 7)
    }

    suspend fun setQuiet(q: Quiet) {
        context.ds.edit {
            it[kQuietOn] = q.enabled; it[kQuietStart] = q.startHour; it[kQuietEnd] = q.endHour
        }
    }

    // ── Source preferences ──
    val sourcePrefs: Flow<SourcePrefs> = context.ds.data.map {
        SourcePrefs(
            keywords = strings(it[kKeywords]),
            favorites = strings(it[kFavs]),
            blocked = strings(it[kBlocked]),
        )
    }

    suspend fun sourcePrefsNow(): SourcePrefs = sourcePrefs.first()

    // All three lists are written together; an empty list is stored as an empty JSON array rather
    // than having its key removed.
    suspend fun setSourcePrefs(p: SourcePrefs) {
        context.ds.edit {
            it[kKeywords] = json.encodeToString(p.keywords)
            it[kFavs] = json.encodeToString(p.favorites)
            it[kBlocked] = json.encodeToString(p.blocked)
        }
    }
    // ── Popup id'leri (hangi popup'lar gösterildi) ──
    suspend fun seenPopups(): Set<String> = context.ds.data.first()[kSeenPopups] ?: emptySet()

    suspend fun markPopupSeen(id: Int) {
        // Reading and adding inside edit keeps the update in one transaction; the Int id is stored
        // as its decimal string, and marking it again adds nothing.
        context.ds.edit { it[kSeenPopups] = (it[kSeenPopups] ?: emptySet()) + id.toString() }
    }

    /**
     * Feed list after preference filtering + favorite float-to-top, applied
     * only for premium users; a non-premium user sees the plain list.
     * Keywords are OR'd case-insensitive against title + summary.
     */
    val visibleRecent: Flow<List<News>> = combine(recent, premium, sourcePrefs) { all, prem, prefs ->
        if (!prem) return@combine all
        // Keywords are lowercased and empty entries dropped; if none remain, the list passes
        // through unfiltered.
        val kw = prefs.keywords.map { it.lowercase() }.filter { it.isNotEmpty() }
        val filtered = if (kw.isEmpty()) all else all.filter { n ->
            val hay = (n.title + " " + n.summary).lowercase()
            // Plain substring match, so the keyword art also matches start.
            kw.any { hay.contains(it) }
        }
        val favs = prefs.favorites
        // Descending on a Boolean puts favorite sources first while keeping feed order within each
        // group: [A, B*, C, D*] with * for favorites becomes [B*, D*, A, C].
        filtered.sortedByDescending { it.sourceName in favs } // stable: favorites float
    }

    suspend fun visibleRecentNow(): List<News> = visibleRecent.first()

    internal fun strings(raw: String?): List<String> =
        if (raw.isNullOrEmpty()) emptyList()
        else runCatching { json.decodeFromString<List<String>>(raw) }.getOrDefault(emptyList())

    companion object { const val MAX_RECENT = 20 }
}
