/*
 * Tests Store directly through withStore, which runs each block off the main thread, and every
 * test starts from a cleared store. It covers three things: how visible recents are filtered and
 * ordered by source preferences, how addRecent handles repeats and trims the list, and how bad
 * stored JSON decodes.
 */
package com.telberen.app

import com.telberen.app.data.News
import com.telberen.app.data.SourcePrefs
import com.telberen.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    @Before fun clear() = withStore { clearAll() }

    @Test fun visibleRecentFiltersAndFloatsOnlyForPremium() = withStore {
        val list = listOf(
            News(1, "Borsa güne düşüşle başladı", sourceName = "A"),
            News(2, "Maç sonucu", summary = "DOLAR da konuşuldu", sourceName = "B"),
            News(3, "Dolar rekor kırdı", sourceName = "C"),
            News(4, "Hava durumu", sourceName = "C"),
        )
        setRecent(list)
        setSourcePrefs(SourcePrefs(keywords = listOf("dolar", ""), favorites = listOf("C")))
        // For a free reader, keywords and favourites have no effect, so the stored order stays.
        assertEquals(listOf(1L, 2L, 3L, 4L), visibleRecentNow().map { it.id })
        setPremium(true)
        // Premium keeps only items whose title or summary contains dolar in any case, with the
        // blank keyword matching nothing, and then puts favourite C first: 3 before 2.
        assertEquals(listOf(3L, 2L), visibleRecentNow().map { it.id })
        setSourcePrefs(SourcePrefs(favorites = listOf("C")))
        // With no keywords, favourite C's items 3 and 4 move ahead of 1 and 2, each group keeping
        // its own order.
        assertEquals(listOf(3L, 4L, 1L, 2L), visibleRecentNow().map { it.id })
    }

    @Test fun addRecentMovesRepeatsToFrontAndTrims() = withStore {
        setRecent((1L..20L).map { News(it, "h$it") })
        // Re-adding id 5 moves it to the front instead of adding a second copy, so the size stays
        // 20.
        addRecent(News(5, "h5 yeni"))
        assertEquals(listOf(5L, 1L, 2L), recentNow().take(3).map { it.id })
        assertEquals(20, recentNow().size)
        addRecent(News(99, "yeni"))
        assertEquals(20, recentNow().size)
        assertEquals(99L, recentNow().first().id)
        // Adding 99 to a full list of 20 drops the last item, 20, leaving 19 at the end.
        assertEquals(19L, recentNow().last().id)
    }

    @Test fun corruptStoredJsonReadsAsEmpty() {
        assertEquals(emptyList<News>(), Store(app).decode("{not json"))
        assertEquals(emptyList<News>(), Store(app).decode(""))
        assertEquals(emptyList<String>(), Store(app).strings("[1, {"))
        assertEquals(listOf("a"), Store(app).strings("[\"a\"]"))
    }
}
