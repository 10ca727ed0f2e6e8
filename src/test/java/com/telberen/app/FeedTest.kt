/*
 * Robolectric tests of the news feed: category filtering, pull to refresh, opening stories, native
 * ad slots and article intents. onboarded seeds the store before launch and marks pop-ups 7 and 8
 * as seen, so nothing covers the feed. The feed is found as the node with a vertical scroll range.
 * Ad slots are located by their lazy-list keys; ad headlines are found by walking the Activity's
 * view tree, because native ads are Android views. Premium is reset after every test so it cannot
 * carry into the next one.
 */
package com.telberen.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.ads.nativead.NativeAdView
import com.telberen.app.data.News
import com.telberen.app.data.Store
import com.telberen.app.ui.MainActivity
import com.telberen.app.ui.articleIntent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The news feed, its ads and the article reader. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule val rule = AppRule()

    private fun onboarded(vararg cats: String) = launch {
        setCategories(cats.toSet()); setOnboarded(true); markPopupSeen(7); markPopupSeen(8)
    }

    /**
     * Matches the node that has a vertical scroll axis, which is the feed's lazy list.
     */
    private val feedList = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After fun unpaid() = setPremium(false)

    @Test fun feedShowsChosenNewsFiltersRefreshesAndOpensTheReader() {
        onboarded("spor", "teknoloji")
        rule.waitForText("Derbide kazanan çıkmadı")
        assertFalse(rule.hasText("Borsa haftaya yükselişle başladı"))
        // Category chip filters; tapping it again clears the filter.
        rule.onNodeWithText("Teknoloji").performClick()
        rule.waitFor("filtered") { !rule.hasText("Derbide kazanan çıkmadı") }
        assertTrue(rule.hasText("Yeni akıllı telefon tanıtıldı"))
        rule.onNodeWithText("Teknoloji").performClick()
        rule.waitForText("Derbide kazanan çıkmadı")

        // Pull to refresh fetches again and replaces what the store held.
        rule.fromStore { setRecent(listOf(News(1, "Eski haber", category = "spor"))) }
        rule.waitForText("Eski haber")
        // A downward swipe on the list starts the refresh.
        rule.onNode(feedList).performTouchInput { swipeDown() }
        rule.waitFor("refreshed") { rule.hasText("Derbide kazanan çıkmadı") && !rule.hasText("Eski haber") }

        // A story with a link opens as a web page, one without as text.
        rule.onNodeWithText("Derbide kazanan çıkmadı").performClick()
        rule.waitForText("example.org")
        rule.onNodeWithContentDescription("Geri").performClick()
        rule.waitFor("reader closed") { !rule.hasText("example.org") }
        rule.onNodeWithText("Yeni akıllı telefon tanıtıldı").performClick()
        rule.waitForText("Konuyla ilgili gelişmeler", substring = true)
    }

    @Test fun nativeAdsFillTheFirstSlotsOnlyForNonPremium() {
        val scenario = onboarded()
        rule.waitForText("Meclis yeni yasama dönemine başladı")
        // Scrolling to index 5 makes the lazy list compose the early slots, so their ad views
        // exist.
        rule.onNode(feedList).performScrollToIndex(5)
        rule.waitFor("ad in the feed") { adHeadlines(scenario).isNotEmpty() }
        assertTrue(adHeadlines(scenario).all { it.startsWith("Test reklamı") })
        // Both slot keys are present, and ad_8 comes after ad_2.
        assertTrue(slotIndex("ad_2") > 0 && slotIndex("ad_8") > slotIndex("ad_2"))

        setPremium(true)
        // The feed drops its two ad slots.
        rule.waitFor("ads gone for premium") { slotIndex("ad_2") < 0 && slotIndex("ad_8") < 0 }
    }

    @Test fun articleIntentOpensTheReaderAlsoWhenRunning() {
        // Touching the server makes sure it is running before the Activity starts.
        TestServer.server
        withStore { clearAll(); setOnboarded(true); markPopupSeen(7); markPopupSeen(8) }
        val n = News(77, "Bildirimden gelen haber", body = "Bildirim gövdesi burada.", category = "spor")
        // Starts the Activity with an article intent, so the reader opens at launch.
        val controller = Robolectric.buildActivity(MainActivity::class.java, articleIntent(app, n)).setup()
        rule.waitForText("Bildirim gövdesi burada.")
        rule.onNodeWithContentDescription("Geri").performClick()
        rule.waitFor("closed") { !rule.hasText("Bildirim gövdesi burada.") }
        // A second intent delivered to the running Activity must open the new article as well.
        controller.newIntent(articleIntent(app, n.copy(id = 78, body = "İkinci haberin gövdesi.")))
        rule.waitForText("İkinci haberin gövdesi.")
        // Once the intent is handled, its article extra is gone from the Activity's intent.
        assertEquals(null, controller.get().intent.getStringExtra("com.telberen.app.ARTICLE"))
    }

    /**
     * IndexForKey gives -1 for a key that is not in the list, so a negative result means the slot
     * was removed.
     */
    private fun slotIndex(key: String) = rule.onNode(feedList).fetchSemanticsNode().config[SemanticsProperties.IndexForKey](key)

    private fun adHeadlines(scenario: ActivityScenario<MainActivity>): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            // Only ad views that are shown count, and a missing headline view contributes an empty
            // string.
            if (v is NativeAdView && v.isShown) found += ((v.headlineView as? TextView)?.text ?: "").toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // onActivity runs the walk on the main thread, where views may be read.
        scenario.onActivity { walk(it.window.decorView) }
        return found
    }
}
