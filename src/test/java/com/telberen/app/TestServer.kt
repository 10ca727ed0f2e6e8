package com.telberen.app

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telberen.app.data.Store
import com.telberen.app.ui.MainActivity
import haber.server.NewsServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** One replacement server per test JVM; the app reaches it through the haber.baseUrl setting. */
object TestServer {
    val server: NewsServer by lazy { NewsServer().also { System.setProperty("haber.baseUrl", it.baseUrl) } }
}

val app: HaberApp get() = ApplicationProvider.getApplicationContext()

/** Starts the app as a user would: server up, notifications granted, store at [seed]. */
fun launch(seed: suspend Store.() -> Unit = {}): ActivityScenario<MainActivity> {
    TestServer.server
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    runBlocking { Store(app).apply { clearAll(); seed() } }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Lets the app run until [done]: the main looper's clock moves on and the IO threads get real time. */
fun ComposeTestRule.waitFor(what: String, done: () -> Boolean) {
    repeat(400) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(25)
    }
    throw AssertionError("timed out waiting for $what")
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor(text) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasText(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
