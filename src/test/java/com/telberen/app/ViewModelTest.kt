package com.telberen.app

import android.content.Intent
import com.telberen.app.data.News
import com.telberen.app.data.Store
import com.telberen.app.ui.MainViewModel
import com.telberen.app.ui.articleIntent
import com.telberen.app.ui.parseArticle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    private fun viewModel(seed: suspend Store.() -> Unit): MainViewModel {
        TestServer.server
        runBlocking { Store(app).apply { clearAll(); setOnboarded(true); seed() } }
        return MainViewModel(app)
    }

    @Test fun showMorePagesThroughTheServersListUntilItRunsOut() {
        val vm = viewModel {}
        assertTrue(await { vm.news.value.size == 30 })
        var ready = 0
        vm.showMore(20, 10, null) { ready++ }
        assertTrue(await { ready == 1 })
        assertNull("30 held locally are enough for 30", vm.more.value)
        vm.showMore(30, 10, null) { ready++ }
        assertTrue(await { ready == 2 })
        assertEquals(48, vm.more.value!!.size)
        assertFalse(vm.hasMore.value)
        // Only one page load at a time.
        vm.showMore(40, 10, null) { ready++ }
        vm.showMore(40, 10, null) { ready++ }
        assertTrue(await { ready == 3 })
        settle()
        assertEquals(3, ready)
    }

    @Test fun popupFollowsTheAudienceAndWhatWasSeen() {
        fun popup(seed: suspend Store.() -> Unit): Int? {
            val vm = viewModel(seed)
            await { vm.popup.value != null }
            settle()
            return vm.popup.value?.id
        }
        assertEquals(7, popup {})
        assertEquals(8, popup { setPremium(true) })
        assertEquals(8, popup { markPopupSeen(7) })
        assertEquals(9, popup { setPremium(true); markPopupSeen(8) })
        assertEquals(null, popup { markPopupSeen(7); markPopupSeen(8) })
    }

    @Test fun articleIntentRoundTrip() {
        val n = News(5, "Başlık", summary = "Özet", url = "https://example.org/x", sponsored = true, createdAt = 42)
        assertEquals(n, parseArticle(articleIntent(app, n)))
        assertNull(parseArticle(Intent().putExtra("com.telberen.app.ARTICLE", "{bozuk")))
        assertNull(parseArticle(Intent()))
        assertNull(parseArticle(null))
    }
}
