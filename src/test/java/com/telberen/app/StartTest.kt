/*
 * Covers the app's start in two cases. On a first run with an empty store, the splash gives way to
 * the welcome screen, with the notification channel created, billing ready and ad consent granted.
 * A seeded, onboarded user goes straight to the feed instead. The first test also prints the
 * unmerged semantics tree and writes a PNG of the window, which the native graphics mode makes
 * possible.
 */
package com.telberen.app

import android.app.NotificationManager
import android.graphics.Bitmap
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.core.view.drawToBitmap
import com.telberen.app.data.Ads
import com.telberen.app.data.Billing
import com.telberen.app.data.BillingStatus
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: also the README's start command, which prints the screen's texts and writes target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = AppRule()

    @Test fun firstRunShowsSplashThenWelcome() {
        val scenario = launch()
        // Checked before any wait, while the splash text is still on screen.
        rule.onNodeWithText("HABER AJANSI").assertExists()
        rule.waitForText("Keşfetmeye Başla")
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(HaberApp.CHANNEL_ID))
        assertEquals(BillingStatus.Ready, Billing.status.value)
        assertTrue("consent gathered, ads may be requested", Ads.canRequest.value)
        println(rule.onRoot(useUnmergedTree = true).printToString())
        scenario.onActivity { a ->
            File("target").mkdirs()
            // Runs inside onActivity to reach the activity's window; the file goes under target,
            // relative to the working directory.
            File("target/start.png").outputStream().use { a.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test fun onboardedUserStartsOnTheFeed() {
        launch { setCategories(setOf("spor")); setOnboarded(true) }
        rule.waitForText("Derbide kazanan çıkmadı")
        assertTrue(rule.hasText("Haberler"))
    }
}
