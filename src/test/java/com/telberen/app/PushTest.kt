/*
 * Calls HaberMessagingService directly, the way FCM would, then checks what reached the store's
 * recents and which notifications the NotificationManager shadow holds. shown keeps only
 * notifications whose title starts with the Son dakika prefix that push gives every message, so
 * any other notification the app posts is ignored. Each test clears the store and grants the
 * notification permission first. The service's work runs off the test thread, so results are
 * polled or given time to arrive.
 */
package com.telberen.app

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.telberen.app.data.SourcePrefs
import com.telberen.app.data.Store
import com.telberen.app.push.HaberMessagingService
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HaberMessagingService as FCM calls it. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * One service instance per test object, built and created by Robolectric.
     */
    private val service = Robolectric.buildService(HaberMessagingService::class.java).create().get()
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.startsWith("Son dakika") == true }

    @Before fun setUp() {
        TestServer.server
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        withStore { clearAll() }
    }

    @After fun unpaid() = setPremium(false)

    /**
     * listOfNotNull drops the image pair when image is null, so the message then has no imageUrl
     * key at all.
     */
    private fun push(id: Long, source: String = "Anka Haber", image: String? = null) =
        service.onMessageReceived(RemoteMessage(listOfNotNull(
            "id" to "$id", "title" to "Son dakika $id", "summary" to "Özet", "category" to "spor", "sourceName" to source,
            image?.let { "imageUrl" to it },
        ).toMap()))

    private fun awaitRecent(id: Long) {
        // Polls for up to about two seconds, 100 tries 20 ms apart, because the service stores the
        // item asynchronously.
        repeat(100) { if (withStore { recentNow() }.any { it.id == id }) return; Thread.sleep(20) }
        throw AssertionError("news $id not in recents")
    }

    @Test fun messageGoesToRecentsAndNotifiesWithTheImagePass() {
        push(1, image = TestServer.server.baseUrl + "img/spor-1.png")
        awaitRecent(1)
        // single() also shows that the image pass updated the first notification rather than
        // posting a second one.
        val n = shown.single()
        assertNotNull("image pass updated the same notification", n.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test fun hiddenSourcesOffSwitchAndPremiumQuietHoursHoldTheNotification() {
        // The blocked name differs in case from Anka Haber, so the match must ignore case.
        withStore { setSourcePrefs(SourcePrefs(blocked = listOf("ANKA haber"))) }
        push(2)
        // Nothing is expected to arrive, so there is nothing to poll for; a fixed wait gives the
        // service time to act.
        Thread.sleep(200)
        assertTrue(withStore { recentNow() }.isEmpty())
        assertTrue(shown.isEmpty())

        withStore { setNotificationsEnabled(false) }
        push(3, source = "Ege Gazetesi")
        // With notifications off, the item is still saved to recents.
        awaitRecent(3)
        assertTrue(shown.isEmpty())

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The window runs from the current hour to the next, for example 23 to 0 at 23:xx, so it
        // always contains now.
        withStore { setNotificationsEnabled(true); setQuiet(Store.Quiet(true, hour, (hour + 1) % 24)) }
        setPremium(true)
        push(4, source = "Ege Gazetesi")
        awaitRecent(4)
        assertTrue(shown.isEmpty())
        // Without premium the same quiet window is not applied, so push 5 is the only one
        // notified.
        setPremium(false)
        push(5, source = "Ege Gazetesi")
        awaitRecent(5)
        assertEquals(listOf("Son dakika 5"), shown.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() })
    }

    @Test fun newTokenReRegistersTheDevice() {
        withStore { setCategories(setOf("dunya")) }
        service.onNewToken("yeni-token-1")
        // return@repeat ends only the current round, so once the token is there the remaining
        // rounds pass without sleeping.
        repeat(100) { if (TestServer.server.devices.containsKey("yeni-token-1")) return@repeat; Thread.sleep(20) }
        // The categories stored before the new token are sent along with it.
        assertEquals(listOf("dunya"), TestServer.server.devices.getValue("yeni-token-1").first.categories)
    }
}
