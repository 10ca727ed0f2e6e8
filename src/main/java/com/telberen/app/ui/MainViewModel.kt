/*
 * Holds the screen state for the news app. It exposes settings and feed lists from the store as
 * eagerly shared StateFlows, and it turns UI actions into coroutines that write to the store, call
 * the repository or call HaberApi. On creation it starts three tasks side by side: the splash
 * timer, the first load and the pop-up lookup. The splash task waits on _loaded, which load sets
 * only after the category fetch, the device sync and the news refresh have finished. The infinite
 * feed keeps a wider server list in _more, while _hasMore and _loadingMore gate extra fetches;
 * refresh clears both so paging starts again from the stored news.
 */
package com.telberen.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telberen.app.data.About
import com.telberen.app.data.Billing
import com.telberen.app.data.Category
import com.telberen.app.data.HaberApi
import com.telberen.app.data.News
import com.telberen.app.data.Popup
import com.telberen.app.data.Profile
import com.telberen.app.data.Repository
import com.telberen.app.data.SourcePrefs
import com.telberen.app.data.Store
import com.telberen.app.data.visibleFor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class MainViewModel(app: Application) : AndroidViewModel(app) {

    internal val repo = Repository(app)

    /**
     * These are shared eagerly, so .value holds the store's latest value before any UI collects
     * it; toggle reads selected.value and showMore reads news.value directly.
     */
    val selected = repo.store.categories.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val news = repo.store.visibleRecent.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val sourcePrefs = repo.store.sourcePrefs.stateIn(viewModelScope, SharingStarted.Eagerly, SourcePrefs())
    /** null = tercih henuz okunmadi. */
    val onboarded = repo.store.onboarded.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val profile = repo.store.profile.stateIn(viewModelScope, SharingStarted.Eagerly, Profile())
    val notificationsEnabled = repo.store.notificationsEnabled.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val quiet = repo.store.quiet.stateIn(viewModelScope, SharingStarted.Eagerly, Store.Quiet())

    /** Acik haber */
    private val _article = MutableStateFlow<News?>(null)
    val article: StateFlow<News?> = _article
    fun openArticle(n: News) { _article.value = n }
    fun closeArticle() { _article.value = null }

    /**
     * The palette is recomputed whenever the stored theme id or the premium flag changes. Because
     * combine waits for both flows to emit at least once, palettes[0] is shown until then.
     */
    val palette = combine(repo.store.theme, Billing.premium) { id, premium ->
        paletteFor(id, premium)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, palettes[0])
    val themeId = repo.store.theme.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val fontScale = repo.store.fontScale.stateIn(viewModelScope, SharingStarted.Eagerly, 1.0f)
    val account = repo.store.username.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    fun setTheme(id: String) = viewModelScope.launch { repo.store.setTheme(id) }
    fun setFontScale(v: Float) = viewModelScope.launch { repo.store.setFontScale(v) }

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing

    private val _about = MutableStateFlow<About?>(null)
    val about: StateFlow<About?> = _about

    private val _ui = MutableStateFlow(UiState())
    val ui: StateFlow<UiState> = _ui

    /** Sunucudan cekilen pop-up (cihazda gorulmus olanlar atlanir) */
    private val _popup = MutableStateFlow<Popup?>(null)
    val popup: StateFlow<Popup?> = _popup

    /** Gosterimin ayni oturumda iki kez gitmesini engelle */
    private val shownCounted = mutableSetOf<Int>()

    /**
     * Only load sets this, at its very end, and nothing in this class sets it back to false. A
     * later load call therefore leaves it true.
     */
    internal val _loaded = MutableStateFlow(false)
    private val _splashDone = MutableStateFlow(false)
    /** Acilis ekrani en az 2.5 sn surer. */
    val splashDone: StateFlow<Boolean> = _splashDone

    // --- Sonsuz kaydirma (feed) --- sunucudan cekilen genis listeden
    // yerel kategori filtresi.
    private val _more = MutableStateFlow<List<News>?>(null) // null = henuz cekilmedi
    val more: StateFlow<List<News>?> = _more
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore
    private val _loadingMore = MutableStateFlow(false)
    val loadingMore: StateFlow<Boolean> = _loadingMore

    init {
        runSplash()
        load()
        loadPopup()
        // Premium durumu degisince (ilk deger haric) tetiklenir.
        viewModelScope.launch {
            // drop(1) skips the value already present at subscription, so the ad prefetch and the
            // collector emit run only on later changes; distinctUntilChanged filters out repeats
            // of an equal value.
            Billing.premium.drop(1).distinctUntilChanged().collect {
                prefetchAd(getApplication())
                SyncAndRefreshCollector(this@MainViewModel).emit(it)
            }
        }
    }

    fun setSourcePrefs(p: SourcePrefs) = viewModelScope.launch { repo.setSourcePrefs(p) }

    /** Sessiz saatler */
    fun setQuiet(q: Store.Quiet) = viewModelScope.launch {
        repo.store.setQuiet(q)
    }

    /** Hesap islemini calistirir; onDone basarida null, hatada mesaj alir. */
    private fun authAction(onDone: (String?) -> Unit, block: suspend () -> Result<Unit>) = viewModelScope.launch {
        val result = block()
        // A failure whose exception has no message reaches onDone with the fallback text.
        onDone(result.exceptionOrNull()?.let { it.message ?: "Bir sorun oluştu, tekrar dene." })
    }

    fun login(u: String, p: String, onDone: (String?) -> Unit) = authAction(onDone) { repo.login(u, p) }
    fun register(u: String, p: String, onDone: (String?) -> Unit) = authAction(onDone) { repo.register(u, p) }
    fun changePassword(old: String, new: String, onDone: (String?) -> Unit) =
        authAction(onDone) { repo.changePassword(old, new) }
    fun deleteAccount(p: String, onDone: (String?) -> Unit) =
        authAction(onDone) { repo.deleteAccount(p) }

    fun logout() = viewModelScope.launch { repo.logout() }

    /** Gorulmemis ve kitlesine uyan ilk pop-up'i secer. */
    private fun loadPopup() = viewModelScope.launch {
        // An API failure or a null list ends the task quietly and no pop-up is shown. Seen ids are
        // compared as strings, which is why each id goes through toString.
        val popups = runCatching { HaberApi.popups() }.getOrNull() ?: return@launch
        val seen = repo.store.seenPopups()
        // The premium flag is read once with first(), so a later premium change does not pick the
        // pop-up again.
        val premium = repo.store.premium.first()
        // "free" yalniz standart kullanicilara, "premium" yalniz premiumlara.
        _popup.value = popups.firstOrNull { p ->
            p.id.toString() !in seen && when (p.audience) {
                "free" -> !premium
                "premium" -> premium
                else -> true
            }
        }
    }

    /** Pop-up ekrana geldi -> gosterim oturum basina bir kez bildirilir. */
    fun popupShown(id: Int) {
        // add returns false for an id already in the set, so each id sends at most one impression
        // for each ViewModel instance. The set lives only in memory.
        if (shownCounted.add(id)) {
            viewModelScope.launch { HaberApi.popupEvent(id, "impression") }
        }
    }

    /** Kapatma: tekrar gorunmesin diye cihaza yazilir; tiklandiysa
     *  sunucuya tiklama bildirilir. */
    fun dismissPopup(clicked: Boolean = false) = viewModelScope.launch {
        // The pop-up is cleared before the store write, so the UI hides it at once. A second call
        // finds null and returns, so the same pop-up is not marked or reported twice.
        val p = _popup.value ?: return@launch
        _popup.value = null
        repo.store.markPopupSeen(p.id)
        if (clicked) HaberApi.popupEvent(p.id, "click")
    }

    fun load() = viewModelScope.launch {
        // Earlier categories stay visible while loading. Both outcomes then replace the whole
        // state with a new UiState, so an older error or category list does not carry over.
        _ui.value = _ui.value.copy(loading = true, error = null)
        runCatching { HaberApi.categories() }
            .onSuccess { _ui.value = UiState(categories = it, loading = false) }
            .onFailure { _ui.value = UiState(loading = false, error = "Sunucuya ulaşılamadı") }
        // The device sync and the news refresh run even when the category request failed.
        repo.syncDevice()
        repo.refreshNews()
        // Ilk haberlerin gorsellerini onceden yukle.
        runCatching { prefetchImages(news.value.take(8)) }
        _loaded.value = true
    }

    /** Acilis: yukleme beklenir, standart kullaniciya reklam gosterilir,
     *  en az 2.5 sn sonra splash kapanir. */
    private fun runSplash() = viewModelScope.launch {
        // Example: if loading takes 3 s for a free user, the ad gets up to 1.5 s (4,500 minus
        // 3,000), and since 2.5 s have already passed there is no delay. If a premium user's load
        // ends at 1 s, the splash waits another 1.5 s.
        val t0 = System.currentTimeMillis()
        // Yukleme bitene kadar en fazla 7 sn bekle.
        withTimeoutOrNull(7_000) { _loaded.first { it } }
        // Reklam yalniz premium olmayanlara, acilistan itibaren 4.5 sn icinde.
        if (!repo.store.premium.first()) {
            val ctx = getApplication<Application>()
            // Once 4.5 s have passed, the timeout is clamped to 0, and withTimeoutOrNull then
            // returns null without running the ad load.
            withTimeoutOrNull((4_500L - (System.currentTimeMillis() - t0)).coerceAtLeast(0)) {
                loadSplashAds(ctx)
            }
        }
        val left = 2_500L - (System.currentTimeMillis() - t0)
        if (left > 0) delay(left)
        _splashDone.value = true
    }

    /** Gorselleri onceden yukler; en fazla 4 sn beklenir. */
    private suspend fun prefetchImages(list: List<News>, sizePx: Int = 480) {
        // A timeout yields null and is ignored; both callers also wrap this call in runCatching.
        withTimeoutOrNull(4_000) { prefetchImageBatch(list, sizePx) }
    }

    fun toggle(slug: String) = viewModelScope.launch {
        val current = selected.value
        // This builds a new set with the membership of slug flipped; the current value of selected
        // is left unchanged.
        val next = if (current.contains(slug)) current - slug else current + slug
        val synced = repo.setCategories(next)
        // A false result only sets the error text. The news refresh below still runs.
        if (!synced) _ui.value = _ui.value.copy(error = "Tercih kaydedilemedi, tekrar denenecek")
        // Secim degisince haberleri tazele.
        repo.refreshNews()
    }

    /** Onboarding tamamlaninca profil + ilgi alanlari yazilir, cihaz
     *  kaydi guncellenir ve haberler tazelenir. */
    fun finishOnboarding(p: Profile, cats: Set<String>) = viewModelScope.launch {
        // The profile, the categories and the onboarded flag are written before syncDevice and
        // refreshNews, so both of those calls run after the new choices are stored.
        repo.store.setProfile(p)
        repo.store.setCategories(cats)
        repo.store.setOnboarded(true)
        repo.syncDevice()
        repo.refreshNews()
    }

    fun refresh() = viewModelScope.launch {
        _refreshing.value = true
        // Clearing _more makes the next showMore page from the stored news list again, and setting
        // _hasMore to true allows a new server fetch.
        _more.value = null
        _hasMore.value = true
        repo.refreshNews()
        _refreshing.value = false
    }

    /** Gosterilen sayinin uzerine pageSize kadar daha haber hazirlar;
     *  yetmezse sunucudan daha genis liste ceker. Sonunda onReady cagrilir. */
    fun showMore(
        count: Int,
        pageSize: Int,
        filter: String?,
        onReady: () -> Unit
    ) = viewModelScope.launch {
        // Only one showMore runs at a time. An overlapping call returns at once and never calls
        // its onReady.
        if (_loadingMore.value) return@launch
        _loadingMore.value = true
        val premium = repo.store.premium.first()
        val sp = repo.store.sourcePrefsNow()
        // Paging uses the wider server list once it has been fetched, and otherwise the stored
        // recent news.
        var all: List<News> = _more.value ?: news.value
        fun ready() = all.filter { filter == null || it.category == filter }.size
        val need = count + pageSize
        if (ready() < need && _hasMore.value) {
            // Example: with count 20, pageSize 10 and 30 items in total, need is 30 and want is
            // max(30 + 20, 30) = 50. With 90 items in total, the result 110 is capped to 100.
            val want = maxOf(all.size + pageSize * 2, need).coerceAtMost(100)
            runCatching {
                val cats = repo.store.categoriesNow()
                val effective = sp.effective(premium)
                HaberApi.news(cats, want, effective)
            }.onSuccess { fresh ->
                all = visibleFor(fresh, premium, sp)
                _more.value = all
                // More items may exist only if the server filled the whole request and the
                // 100-item cap was not reached. On failure, _more and _hasMore keep their earlier
                // values.
                _hasMore.value = fresh.size >= want && want < 100
            }
        }
        runCatching {
            // Only the next page of the filtered list is prefetched, that is the items from
            // position count up to count plus pageSize.
            prefetchImages(all.filter { filter == null || it.category == filter }.drop(count).take(pageSize))
        }
        // onReady runs whether or not the fetch succeeded, and it runs before the loading flag is
        // cleared.
        onReady()
        _loadingMore.value = false
    }

    fun loadAbout() = viewModelScope.launch {
        // On failure the earlier about value stays in place.
        runCatching { HaberApi.about() }.onSuccess { _about.value = it }
    }

    fun updateProfile(p: Profile) = viewModelScope.launch {
        // The profile is stored first, so the device sync that follows runs after the write.
        repo.store.setProfile(p)
        // Cihaz kaydi da guncellenir.
        repo.syncDevice()
    }

    /** Bildirim tercihi */
    fun setNotifications(enabled: Boolean) = viewModelScope.launch {
        repo.store.setNotificationsEnabled(enabled)
    }

    fun resetAll() = viewModelScope.launch { repo.resetAll() }

    /**
     * _ui is set at once, while the profile, category and recent-news writes run in a launched
     * coroutine and land after this function returns.
     */
    internal fun seedForPreview(
        categories: List<Category>,
        news: List<News>,
        profile: Profile,
        picked: Set<String>
    ) {
        _ui.value = UiState(categories = categories, loading = false)
        viewModelScope.launch {
            repo.store.setProfile(profile)
            repo.store.setCategories(picked)
            repo.store.setRecent(news)
        }
    }

}
