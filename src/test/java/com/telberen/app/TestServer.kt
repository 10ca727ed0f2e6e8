package com.telberen.app

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telberen.app.data.Billing
import com.telberen.app.data.Store
import com.telberen.app.ui.MainActivity
import haber.server.NewsServer
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** One replacement server per test JVM; the app reaches it through the haber.baseUrl setting. */
object TestServer {
    val server: NewsServer by lazy { NewsServer().also { System.setProperty("haber.baseUrl", it.baseUrl) } }
}

val app: HaberApp get() = ApplicationProvider.getApplicationContext()

private val opened = mutableListOf<ActivityScenario<*>>()

/** Starts the app as a user would: server up, notifications granted, store at [seed]. */
fun launch(seed: suspend Store.() -> Unit = {}): ActivityScenario<MainActivity> {
    TestServer.server
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    withStore { clearAll(); seed() }
    return ActivityScenario.launch(MainActivity::class.java).also { opened += it }
}

/**
 * The compose rule, which after each test closes the activities it started and lets their
 * main-thread store writes finish: the main looper is emptied between tests, and a write left
 * in it would hold the store for the next test.
 */
class AppRule(private val compose: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by compose {
    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() = try { base.evaluate() } finally {
            opened.forEach { runCatching { it.close() } }
            opened.clear()
            settle()
        }
    }, description)
}

/** Lets the app run until [done]: the main looper's clock moves on and the IO threads get real time. */
fun ComposeTestRule.waitFor(what: String, done: () -> Boolean) {
    // Compose only recomposes when the test syncs with it.
    if (await { waitForIdle(); done() }) return
    val roots = onAllNodes(isRoot(), useUnmergedTree = true)
    val screen = roots.fetchSemanticsNodes().indices.joinToString("\n") { roots[it].printToString() }
    throw AssertionError("timed out waiting for $what; on screen:\n$screen")
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor(text) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasText(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Runs the main looper (its clock moving on) and gives the IO threads real time until [done]; false on timeout. */
fun await(done: () -> Boolean): Boolean {
    repeat(400) {
        if (done()) return true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(25)
    }
    return false
}

/** Lets pending main-thread work (store writes made from the UI) finish before a test ends. */
fun settle() = repeat(30) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(20)
}

/**
 * Uses the store off the main thread while the main looper keeps running: a write the UI made
 * from the main thread may be waiting for it.
 */
fun <T> withStore(block: suspend Store.() -> T): T {
    val f = CompletableFuture.supplyAsync { runBlocking { Store(app).block() } }
    if (!await { f.isDone }) throw AssertionError("the store did not answer")
    return f.get()
}

fun <T> ComposeTestRule.fromStore(block: suspend Store.() -> T): T = withStore(block)

/** Premium as the billing stand-in can't give it: a purchase built here, in test code. */
fun setPremium(on: Boolean) {
    val purchases = if (on) listOf(Purchase(listOf("haber_premium"), Purchase.PurchaseState.PURCHASED, "test-token", true)) else emptyList()
    Billing.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), purchases)
    settle()
}
