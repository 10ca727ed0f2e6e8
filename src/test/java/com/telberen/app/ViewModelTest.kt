/*
 * Exercises MainViewModel outside any activity. Each model is built from a freshly cleared and
 * seeded store and kept in a ViewModelStore, so the After hook can clear them all. The tests check
 * paging through showMore, which pop-up is offered for a given premium state and seen list, and
 * that an article survives the round trip through an intent.
 */
package com.telberen.app

import android.content.Intent
import androidx.lifecycle.ViewModelStore
import com.telberen.app.data.News
import com.telberen.app.data.Store
import com.telberen.app.ui.MainViewModel
import com.telberen.app.ui.articleIntent
import com.telberen.app.ui.parseArticle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    private val models = ViewModelStore()

    /** Ends the view models' work, so no store write is left behind for the next test. */
    @After fun clear() { models.clear(); settle() }

    private fun viewModel(seed: suspend Store.() -> Unit): MainViewModel {
        TestServer.server
        withStore { clearAll(); setOnboarded(true); seed() }
        // Keys vm0, vm1 and so on keep every model of a test in the store, so clear() ends all of
        // them.
        return MainViewModel(app).also { models.put("vm${models.keys().size}", it) }
    }

    @Test fun showMorePagesThroughTheServersListUntilItRunsOut() {
        val vm = viewModel {}
        // The store keeps the newest 20 of the first load.
        assertTrue(await { vm.news.value.size == 20 })
        var ready = 0
        fun more(count: Int) {
            val before = ready
            // Each call's callback bumps ready, and the helper returns only after it has fired and
            // loading has ended.
            vm.showMore(count, 10, null) { ready++ }
            assertTrue(await { ready == before + 1 && !vm.loadingMore.value })
        }
        more(10)
        assertNull("the 20 held are enough for 20", vm.more.value)
        more(20)
        assertEquals(40, vm.more.value!!.size)
        assertTrue(vm.hasMore.value)
        more(40)
        // more grows from 40 to 48, fewer than asked for, so hasMore turns false.
        assertEquals(48, vm.more.value!!.size)
        assertFalse("a short reply ends paging", vm.hasMore.value)
        // Only one page load at a time: a call made meanwhile is dropped.
        vm.showMore(50, 10, null) { ready++ }
        // Of these two overlapping calls only one runs, so ready reaches 4 rather than 5.
        vm.showMore(50, 10, null) { ready++ }
        settle()
        assertEquals(4, ready)
    }

    @Test fun popupFollowsTheAudienceAndWhatWasSeen() {
        fun popup(seed: suspend Store.() -> Unit): Int? {
            val vm = viewModel(seed)
            await { vm.popup.value != null }
            settle()
            return vm.popup.value?.id
        }
        assertEquals(7, popup {})
        // Premium changes the audience, so 8 is offered first; premium with 8 already seen gives
        // 9.
        assertEquals(8, popup { setPremium(true) })
        assertEquals(8, popup { markPopupSeen(7) })
        assertEquals(9, popup { setPremium(true); markPopupSeen(8) })
        // With 7 and 8 seen and no premium, nothing is left for this audience.
        assertEquals(null, popup { markPopupSeen(7); markPopupSeen(8) })
    }

    @Test fun articleIntentRoundTrip() {
        val n = News(5, "Başlık", summary = "Özet", url = "https://example.org/x", sponsored = true, createdAt = 42)
        assertEquals(n, parseArticle(articleIntent(app, n)))
        // A malformed JSON extra, a missing extra and a null intent all parse to null.
        assertNull(parseArticle(Intent().putExtra("com.telberen.app.ARTICLE", "{bozuk")))
        assertNull(parseArticle(Intent()))
        assertNull(parseArticle(null))
    }
}
