/*
 * Robolectric UI test that drives the profile's account group end to end against the test server:
 * register, change password, log out, log in again and delete. Helpers find text fields by their
 * set-text action, scroll the lazy profile list to a row before tapping it, and wait for the
 * expected number of fields before typing. After each step the test waits for visible text or
 * reads the store, so its checks follow the app's state rather than fixed delays.
 */
package com.telberen.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telberen.app.data.ApiError
import com.telberen.app.data.HaberApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Register, logout, login, change password and delete account from the profile's account group. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val rule = AppRule()

    /**
     * Returns all editable fields on screen, in the order the semantics tree lists them.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    /**
     * The profile is a lazy list, so an off-screen row has no node until the list is scrolled to
     * it.
     */
    private fun open(row: String) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(row))
        rule.onNodeWithText(row).performClick()
    }

    private fun type(vararg values: String) {
        // Waiting for the exact field count confirms that the intended dialog is open before
        // typing.
        rule.waitFor("${values.size} fields") { fields().fetchSemanticsNodes().size == values.size }
        // Each field is cleared first, so retyping after an error replaces the earlier text.
        values.forEachIndexed { i, v -> fields()[i].performTextClearance(); fields()[i].performTextInput(v) }
    }

    @Test fun accountLifecycleWithTheServersAnswers() {
        // Starts onboarded with one topic and both pop-ups marked as seen, so the feed shows with
        // nothing in front of it.
        launch { setCategories(setOf("spor")); setOnboarded(true); markPopupSeen(7); markPopupSeen(8) }
        rule.waitForText("Derbide kazanan çıkmadı")
        rule.onNodeWithText("Profil").performClick()
        rule.waitForText("Giriş yap veya hesap oluştur")

        open("Giriş yap veya hesap oluştur")
        rule.waitForText("Hesap oluştur")
        rule.onNodeWithText("Hesap oluştur").performClick()
        // A name typed with capitals is sent as the lowercase name that the check accepted.
        type("Deniz.K", "ilk-sifre-1", "ilk-sifre-1")
        // The IME action on the last field submits the form.
        fields()[2].performImeAction()
        rule.waitForText("@deniz.k")
        assertEquals("deniz.k", rule.fromStore { username.first() })

        // A wrong current password shows the server's message and keeps the dialog.
        open("Şifreyi değiştir")
        type("yanlis-sifre", "yeni-sifre-2")
        rule.onNodeWithText("Kaydet").performClick()
        rule.waitForText("Mevcut şifren hatalı.")
        // Retypes into the same dialog, this time with the correct current password.
        type("ilk-sifre-1", "yeni-sifre-2")
        rule.onNodeWithText("Kaydet").performClick()
        rule.waitFor("dialog closed") { !rule.hasText("Diğer cihazlardaki oturumların kapanır.") }

        open("Çıkış yap")
        rule.waitForText("Giriş yap veya hesap oluştur")
        assertNull(rule.fromStore { username.first() })

        open("Giriş yap veya hesap oluştur")
        type("deniz.k", "yeni-sifre-2")
        fields()[1].performImeAction()
        rule.waitForText("@deniz.k")

        open("Hesabı sil")
        type("yanlis-sifre")
        rule.onNodeWithText("Sil").performClick()
        rule.waitForText("Şifren hatalı.")
        type("yeni-sifre-2")
        rule.onNodeWithText("Sil").performClick()
        rule.waitForText("Giriş yap veya hesap oluştur")
        // A login after deletion must fail with an ApiError.
        val gone = runCatching { runBlocking { HaberApi.login("deniz.k", "yeni-sifre-2") } }.exceptionOrNull()
        assertTrue(gone is ApiError)
        // Deleting the account keeps this phone's profile and topics.
        assertEquals(setOf("spor"), rule.fromStore { categoriesNow() })
    }
}
