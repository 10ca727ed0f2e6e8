package com.telberen.app

import com.telberen.app.data.News
import com.telberen.app.data.SourcePrefs
import com.telberen.app.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val store = Store(app)

    @Before fun clear() = runBlocking { store.clearAll() }

    @Test fun visibleRecentFiltersAndFloatsOnlyForPremium() = runBlocking {
        val list = listOf(
            News(1, "Borsa güne düşüşle başladı", sourceName = "A"),
            News(2, "Maç sonucu", summary = "DOLAR da konuşuldu", sourceName = "B"),
            News(3, "Dolar rekor kırdı", sourceName = "C"),
            News(4, "Hava durumu", sourceName = "C"),
        )
        store.setRecent(list)
        store.setSourcePrefs(SourcePrefs(keywords = listOf("dolar", ""), favorites = listOf("C")))
        assertEquals(listOf(1L, 2L, 3L, 4L), store.visibleRecentNow().map { it.id })
        store.setPremium(true)
        assertEquals(listOf(3L, 2L), store.visibleRecentNow().map { it.id })
        store.setSourcePrefs(SourcePrefs(favorites = listOf("C")))
        assertEquals(listOf(3L, 4L, 1L, 2L), store.visibleRecentNow().map { it.id })
    }

    @Test fun addRecentMovesRepeatsToFrontAndTrims() = runBlocking {
        store.setRecent((1L..20L).map { News(it, "h$it") })
        store.addRecent(News(5, "h5 yeni"))
        assertEquals(listOf(5L, 1L, 2L), store.recentNow().take(3).map { it.id })
        assertEquals(20, store.recentNow().size)
        store.addRecent(News(99, "yeni"))
        assertEquals(20, store.recentNow().size)
        assertEquals(99L, store.recentNow().first().id)
        assertEquals(19L, store.recentNow().last().id)
    }

    @Test fun corruptStoredJsonReadsAsEmpty() {
        assertEquals(emptyList<News>(), store.decode("{not json"))
        assertEquals(emptyList<News>(), store.decode(""))
        assertEquals(emptyList<String>(), store.strings("[1, {"))
        assertEquals(listOf("a"), store.strings("[\"a\"]"))
    }
}
