/*
 * Drives the first-run flow and the welcome screen's login link through the Compose test rule,
 * with the app talking to TestServer's in-process NewsServer. Each test starts from launch(),
 * which empties the store before the activity opens. Screens appear only as the main looper and IO
 * threads advance, so each test waits on visible texts rather than sleeping. After the UI steps,
 * fromStore reads the local store and TestServer.server's recorded devices, so each test checks
 * both what was saved and what reached the server.
 */
package com.telberen.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telberen.app.data.HaberApi
import com.telberen.app.data.Profile
import com.telberen.app.data.SourcePrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * AppRule closes every activity launch() opened and drains the main looper after each test, so
     * a pending store write cannot reach the next test.
     */
    @get:Rule val rule = AppRule()

    @Test fun firstRunWalksEveryStepAndShowsTheChosenNews() {
        launch()
        rule.waitForText("Keşfetmeye Başla")
        rule.onNodeWithText("Keşfetmeye Başla").performClick()
        // The name step has a single text field, so the test waits for any node with a set-text
        // action instead of matching a label.
        rule.waitFor("name field") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Ayşe Yılmaz")
        rule.onNodeWithText("Devam").performClick()
        rule.waitForText("Kadın")
        rule.onNodeWithText("Kadın").performClick()
        rule.onNodeWithText("Devam").performClick()
        rule.waitForText("yaşındayım")
        // The age picker is found as the node with a progress range and is set straight to 31 with
        // SetProgress; the stored profile's age of 31 checks this later.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(31f) }
        rule.onNodeWithText("Devam").performClick()
        // The interests come from the server.
        rule.waitForText("Teknoloji")
        rule.onNodeWithText("Spor").performClick()
        rule.onNodeWithText("Teknoloji").performClick()
        // The continue label carries the number of chosen topics, so it reads 2 konu only after
        // both Spor and Teknoloji are selected.
        rule.onNodeWithText("Devam  ·  2 konu").performClick()
        rule.waitForText("Derbide kazanan çıkmadı")
        assertTrue(rule.hasText("Yeni akıllı telefon tanıtıldı"))
        assertTrue("news of other categories stay out", !rule.hasText("Borsa haftaya yükselişle başladı"))

        rule.fromStore {
            // The gender is stored as the lowercase key kadin, not as the label that was clicked.
            assertEquals(Profile("Ayşe Yılmaz", "kadin", 31), profileNow())
            assertEquals(setOf("spor", "teknoloji"), categoriesNow())
            assertTrue(onboarded.first())
            // devices maps a token to a pair, and only the device in its first part is checked;
            // token() must already be non-null, so the registration has finished before this read.
            val (device, _) = TestServer.server.devices.getValue(token()!!)
            // Sorted because the order in which the server keeps categories is not part of the
            // check.
            assertEquals(listOf("spor", "teknoloji"), device.categories.sorted())
            assertEquals("Ayşe Yılmaz", device.name)
        }
    }

    @Test fun welcomeLoginLinkSignsInARegisteredUser() {
        // Reading server first makes it set haber.baseUrl before HaberApi is called directly
        // below.
        TestServer.server
        runBlocking {
            HaberApi.register("mert_k", "gizli-sifre-1", Profile("Mert", "erkek", 40), setOf("ekonomi"), SourcePrefs(favorites = listOf("Ege Gazetesi")))
            // Clearing authToken after registering means the app does not start signed in through
            // this registration.
            HaberApi.authToken = null
        }
        launch()
        rule.waitForText("Giriş Yap")
        rule.onNodeWithText("Giriş Yap").performClick()
        // The login form has exactly two text fields, user name then password, and the indexes
        // below rely on that order.
        rule.waitFor("login form") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("mert_k")
        fields[1].performTextInput("yanlis-sifre")
        // Submitted through the IME action; with the wrong password the form must stay and show
        // its error text.
        fields[1].performImeAction()
        rule.waitForText("Kullanıcı adı ya da şifre hatalı.")
        // The right password: the account's profile, categories and prefs come back to this phone.
        rule.onAllNodes(hasSetTextAction())[1].performTextClearance()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("gizli-sifre-1")
        rule.onAllNodes(hasSetTextAction())[1].performImeAction()
        // This headline appears once sign-in has restored the account's ekonomi topic to the feed.
        rule.waitForText("Borsa haftaya yükselişle başladı")
        rule.fromStore {
            assertEquals(Profile("Mert", "erkek", 40), profileNow())
            assertEquals(setOf("ekonomi"), categoriesNow())
            assertEquals(listOf("Ege Gazetesi"), sourcePrefsNow().favorites)
            assertEquals("mert_k", username.first())
        }
    }
}
