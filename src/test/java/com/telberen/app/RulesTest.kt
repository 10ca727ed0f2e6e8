/*
 * Checks the plain rules the app's jobs rest on, as plain JUnit with no Robolectric runner. The
 * covered rules are the quiet-hours window, free versus premium source preferences, Turkish-aware
 * text folding with feed visibility, and premium plan pricing. n builds minimal News items with
 * only an id, a title, a source and the sponsored flag.
 */
package com.telberen.app

import com.android.billingclient.api.ProductDetails
import com.telberen.app.data.Limits
import com.telberen.app.data.News
import com.telberen.app.data.PremiumPlan
import com.telberen.app.data.SourcePrefs
import com.telberen.app.data.Store
import com.telberen.app.data.foldText
import com.telberen.app.data.visibleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The plain rules the jobs rest on (no Android host needed). */
class RulesTest {
    private fun n(id: Long, source: String?, sponsored: Boolean = false) = News(id, "t$id", sourceName = source, sponsored = sponsored)

    @Test fun quietWindowWrapsPastMidnightAndEqualHoursAreEmpty() {
        // The start hour is inside and the end hour outside; 23 to 7 wraps, so 23, 0 and 6 are
        // inside while 7 and 22 are not.
        val night = Store.Quiet(true, 23, 7)
        assertTrue(night.contains(23) && night.contains(0) && night.contains(6))
        assertFalse(night.contains(7) || night.contains(22))
        val day = Store.Quiet(true, 9, 17)
        assertTrue(day.contains(9) && day.contains(16))
        assertFalse(day.contains(17) || day.contains(8))
        // Equal start and end hours give an empty window, not a whole day.
        assertFalse((0..23).any { Store.Quiet(true, 5, 5).contains(it) })
    }

    @Test fun freeReadersGetTwoSourcesAndNoKeywords() {
        val p = SourcePrefs(listOf("dolar"), listOf("a", "b", "c"), listOf("x", "y", "z"))
        // A free reader keeps the first two entries of each source list and loses the keywords;
        // premium keeps everything.
        assertEquals(SourcePrefs(emptyList(), listOf("a", "b"), listOf("x", "y")), p.effective(false))
        assertEquals(p, p.effective(true))
        assertEquals(2, Limits.sourceLimit(false))
        assertEquals(10, Limits.sourceLimit(true))
    }

    @Test fun turkishFoldingAndVisibility() {
        // The dotted capital İ and the dotless ı both fold to plain i, and Ç and ğ lose their
        // marks.
        assertEquals("istanbul ciglik", foldText("İSTANBUL Çığlık"))
        assertEquals(foldText("ışık"), foldText("IŞIK"))
        val list = listOf(n(1, "Şehir Haber"), n(2, "Ege"), n(3, "Reklam A.Ş.", sponsored = true), n(4, null))
        // Blocked names match after folding; a sponsored item ignores the blocked list but premium hides it.
        val prefs = SourcePrefs(blocked = listOf("SEHİR HABER", "Reklam A.Ş."))
        // Item 1 is dropped in both cases, and item 4, which has no source, is never blocked.
        assertEquals(listOf(2L, 3L, 4L), visibleFor(list, false, prefs).map { it.id })
        assertEquals(listOf(2L, 4L), list.visibleFor(true, prefs).map { it.id })
        // A free reader's third blocked source is not applied.
        val three = SourcePrefs(blocked = listOf("x", "y", "Ege"))
        // Ege is third in the blocked list, so a free reader still sees it, while premium applies
        // all three entries.
        assertEquals(listOf(1L, 2L, 3L, 4L), list.visibleFor(false, three).map { it.id })
        assertEquals(listOf(1L, 4L), list.visibleFor(true, three).map { it.id })
    }

    @Test fun planPricesPerMonthFormatAndTitles() {
        val details = ProductDetails("haber_premium", emptyList())
        val yearly = PremiumPlan("t", "P1Y", "₺399,99", 399_990_000, "TRY", details)
        // 399,990,000 micros spread over 12 months gives 33,332,500 per month.
        assertEquals(33_332_500L, yearly.perMonthMicros)
        assertEquals("Yıllık", yearly.title)
        assertEquals("Aylık", yearly.copy(period = "P1M").title)
        assertEquals("Premium", yearly.copy(period = "P2Y").title)
        assertEquals(49_990_000L, yearly.copy(period = "P1M", priceMicros = 49_990_000).perMonthMicros)
        // The currency format may use a no-break space, so spaces of both kinds are removed before
        // comparing.
        assertEquals("₺49,99", yearly.format(49_990_000).replace('\u00a0', ' ').replace(" ", ""))
    }
}
