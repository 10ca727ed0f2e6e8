/*
 * Walks the profile screen of an onboarded user who is not signed in: editing details, the
 * notification switch, the font slider and topics, locked premium features with the paywall,
 * source lists, and reset. toProfile seeds the store and opens the tab, and scrollTo brings a row
 * into the screen's scrollable list. Each change is confirmed by polling the store or
 * TestServer.server. The After hook turns premium off again, because setPremium changes the shared
 * Billing state and that state outlives a single test.
 */
package com.telberen.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telberen.app.data.Billing
import com.telberen.app.data.Profile
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Profile & settings, and the paywall they open. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val rule = AppRule()

    @After fun unpaid() = setPremium(false)

    private fun toProfile(vararg cats: String = arrayOf("spor")) {
        // Pop-ups 7 and 8 are marked seen so neither covers the feed; the profile has no gender,
        // so the edit test can set one.
        launch { setCategories(cats.toSet()); setProfile(Profile("Ali", null, 30)); setOnboarded(true); markPopupSeen(7); markPopupSeen(8) }
        rule.waitForText("Derbide kazanan çıkmadı")
        rule.onNodeWithText("Profil").performClick()
        // Waiting on the sign-in row confirms that the Profile tab is showing.
        rule.waitForText("Giriş yap veya hesap oluştur")
    }

    /**
     * onNode needs exactly one match, so this relies on the screen having a single scrollable
     * node.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test fun editsProfileSwitchesNotificationsFontAndTopics() {
        toProfile()
        scrollTo("Bilgilerimi düzenle")
        rule.onNodeWithText("Bilgilerimi düzenle").performClick()
        rule.waitFor("edit dialog") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Cleared first, since performTextInput would add to the seeded name Ali.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Zeynep")
        rule.onNodeWithText("Kadın").performClick()
        rule.onNodeWithText("Kaydet").performClick()
        // The age 30 comes from the seed and must survive the edit unchanged.
        rule.waitFor("saved") { rule.fromStore { profileNow() } == Profile("Zeynep", "kadin", 30) }
        // The device update reaches the server asynchronously, so the test waits until any
        // recorded device carries the new name.
        rule.waitFor("device synced") { TestServer.server.devices.values.any { it.first.name == "Zeynep" } }

        scrollTo("Haber bildirimleri")
        // onNode needs a single match, so this works only while the notifications toggle is the
        // only switch on screen.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        rule.waitFor("notifications off") { !rule.fromStore { notificationsEnabled.first() } }

        scrollTo("Haber metinleri bu boyutta görünür.")
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        rule.waitFor("font scale") { rule.fromStore { fontScale.first() } == 1.2f }

        scrollTo("Ekonomi")
        rule.onNodeWithText("Ekonomi").performClick()
        // Tapping Ekonomi adds to the seeded spor instead of replacing it.
        rule.waitFor("topic added") { rule.fromStore { categoriesNow() } == setOf("spor", "ekonomi") }
    }

    @Test fun lockedFeaturesOpenThePaywallWhichEndsUnpaid() {
        toProfile()
        scrollTo("Sessiz saatler")
        rule.onNodeWithText("Sessiz saatler").performClick()
        rule.waitForText("Haber Ajansı Premium")
        assertTrue(rule.hasText("Aylık") && rule.hasText("Yıllık"))
        // Matched by substring because the button label continues after the separator.
        rule.onNodeWithText("Premium'a geç  ·", substring = true).performSemanticsAction(SemanticsActions.OnClick)
        // No purchase is delivered, so the app answers with a toast and premium stays off.
        rule.waitFor("unpaid answer") { ShadowToast.getTextOfLatestToast() == "Satın alma tamamlanamadı." }
        assertFalse(Billing.premium.value)
        rule.onNodeWithText("Satın alımları geri yükle").performSemanticsAction(SemanticsActions.OnClick)
        // Restoring shows nothing to wait for, so settle only drains the looper before premium is
        // checked again.
        settle()
        assertFalse(Billing.premium.value)
        rule.onNodeWithContentDescription("Kapat").performClick()
        rule.waitFor("paywall closed") { !rule.hasText("Haber Ajansı Premium") }

        // The theme palette is locked too; with premium a swatch is saved.
        scrollTo("Renk seçimi Premium üyelere özel")
        rule.onNodeWithContentDescription("Okyanus").performClick()
        rule.waitForText("Haber Ajansı Premium")
        rule.onNodeWithContentDescription("Kapat").performClick()
        // setPremium hands a purchase straight to Billing, after which the palette row's text
        // changes and a swatch tap is saved.
        setPremium(true)
        scrollTo("Dalga ve vurgu rengi")
        rule.onNodeWithContentDescription("Okyanus").performClick()
        // The swatch described as Okyanus is stored as the key okyanus.
        rule.waitFor("theme saved") { rule.fromStore { theme.first() } == "okyanus" }
    }

    @Test fun blockedSourceLeavesTheFeedAndFavouritesAreLimitedWhenFree() {
        toProfile("spor", "teknoloji")
        scrollTo("Engellenen kaynaklar")
        rule.onNodeWithText("Engellenen kaynaklar").performClick()
        rule.waitForText("Anka Haber")
        rule.onNodeWithText("Anka Haber").performClick()
        rule.onNodeWithText("Tamam").performClick()
        rule.waitFor("feed follows") {
            val recent = rule.fromStore { recentNow() }
            // The recents must also be non-empty, so an empty list cannot pass the check that Anka
            // Haber is gone.
            recent.isNotEmpty() && recent.none { it.sourceName == "Anka Haber" }
        }
        assertEquals(listOf("Anka Haber"), rule.fromStore { sourcePrefsNow().blocked })

        scrollTo("Favori kaynaklar")
        rule.onNodeWithText("Favori kaynaklar").performClick()
        rule.waitForText("Ege Gazetesi")
        rule.onNodeWithText("Ege Gazetesi").performClick()
        // The counter shows chosen favourites against the free limit: 1 of 2 after the first pick.
        rule.waitForText("1 / 2")
        rule.onNodeWithText("Karadeniz Haber").performClick()
        // Reaching two favourites shows the free-tier limit text, and both picks are still saved
        // below.
        rule.waitForText("Ücretsiz üyelikte en fazla 2 kaynak seçebilirsin.", substring = true)
        rule.onNodeWithText("Tamam").performClick()
        rule.waitFor("favourites saved") { rule.fromStore { sourcePrefsNow().favorites }.size == 2 }
    }

    @Test fun resetReturnsToOnboarding() {
        toProfile()
        scrollTo("Verilerimi sıfırla")
        rule.onNodeWithText("Verilerimi sıfırla").performClick()
        rule.waitForText("Emin misin?")
        rule.onNodeWithText("Sil").performClick()
        rule.waitForText("Keşfetmeye Başla")
        // Besides the welcome text coming back, the stored topics must be empty.
        assertEquals(emptySet<String>(), rule.fromStore { categoriesNow() })
    }
}
