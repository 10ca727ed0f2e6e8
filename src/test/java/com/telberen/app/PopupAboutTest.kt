/*
 * Checks that a server pop-up is shown once, reported, and remembered as seen, and that the next
 * pop-up in line takes its place on a later start. It also checks that the About tab shows what
 * the server returns. Pop-up events are read from TestServer.server.popupEvents as (id, kind)
 * pairs, and seen ids come back from the store as strings.
 */
package com.telberen.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Server pop-ups and the About tab. */
@RunWith(RobolectricTestRunner::class)
class PopupAboutTest {
    @get:Rule val rule = AppRule()

    @Test fun firstUnseenPopupShowsOnceAndReportsImpressionAndClick() {
        launch { setCategories(setOf("spor")); setOnboarded(true) }
        rule.waitForText("Premium ile reklamsız oku")
        // Polled because the impression is reported off the main thread.
        rule.waitFor("impression") { (7 to "impression") in TestServer.server.popupEvents }
        rule.onNodeWithText("İncele").performClick()
        rule.waitFor("click") { (7 to "click") in TestServer.server.popupEvents }
        // Exactly one impression after the click, so the click does not report the pop-up again.
        assertEquals(1, TestServer.server.popupEvents.count { it == 7 to "impression" })
        assertTrue("7" in rule.fromStore { seenPopups() })

        // Next start: the seen one stays away, the next for this audience comes.
        launch { setCategories(setOf("spor")); setOnboarded(true); markPopupSeen(7) }
        rule.waitForText("Hoş geldin")
        assertTrue(!rule.hasText("Premium ile reklamsız oku"))
        rule.onNodeWithText("Tamam").performClick()
        rule.waitFor("dismissed") { "8" in rule.fromStore { seenPopups() } }
    }

    @Test fun aboutShowsTheServersInfo() {
        // Both known pop-ups are marked seen so neither covers the feed before the tab is opened.
        launch { setCategories(setOf("spor")); setOnboarded(true); markPopupSeen(7); markPopupSeen(8) }
        rule.waitForText("Derbide kazanan çıkmadı")
        rule.onNodeWithText("Hakkında").performClick()
        rule.waitForText("iletisim@haberajansi.example")
        assertTrue(rule.hasText("Anka Haber", substring = true))
        assertTrue(rule.hasText("Haber Toplayıcı", substring = true))
    }
}
