/*
 * Turns an incoming push data message into a news notification, gated by the reader's visibility
 * rules, notification switch and quiet hours. The message is parsed into a News object and checked
 * with visibleFor. Visible news is saved to the recent list and the widget is refreshed in the
 * background. A plain notification is posted at once, and if an image arrives in time, the same
 * notification id is re-posted with the picture. Every child notification shares one group, and a
 * fixed-id summary bundles them.
 */
package com.telberen.app.push

import android.Manifest
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telberen.app.R
import com.telberen.app.data.HaberApi
import com.telberen.app.data.News
import com.telberen.app.data.Repository
import com.telberen.app.data.visibleFor
import com.telberen.app.ui.articleIntent
import com.telberen.app.widget.NewsWidgetProvider
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

/**
 * FCM data mesajindan haber bildirimi olusturur. Once gorselsiz bildirim
 * gosterilir; gorsel varsa indirilir ve AYNI bildirim guncellenir. Haber,
 * gorunurluk / bildirim ayari / sessiz saat kurallarina tabidir ve son
 * haberlere kaydedilir.
 */
class HaberMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed background write from cancelling the other jobs launched on
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        // Each refreshed token is handed to the repository off the calling thread.
        scope.launch { Repository(applicationContext).syncDevice(token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val d = message.data
        // Messages without a numeric id are dropped. The id later doubles as the notification id
        // and the PendingIntent request code.
        val id = d["id"]?.toLongOrNull() ?: return
        // Empty optional fields become null, and sponsored is true only for the exact string "1".
        // A missing or non-numeric createdAt falls back to the time of receipt.
        val n = News(
            id = id,
            title = d["title"].orEmpty(),
            summary = d["summary"].orEmpty(),
            imageUrl = d["imageUrl"]?.takeIf { it.isNotEmpty() },
            url = d["url"]?.takeIf { it.isNotEmpty() },
            category = d["category"].orEmpty(),
            categoryName = d["categoryName"].orEmpty(),
            sourceName = d["sourceName"]?.takeIf { it.isNotEmpty() },
            sponsored = d["sponsored"] == "1",
            createdAt = d["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
        )

        val store = Repository(applicationContext).store
        // Kullaniciya gorunmeyecek haber -> hic bildirim yok
        val hidden = runBlocking {
            val list = listOf(n)
            val premium = store.premium.first()
            visibleFor(list, premium, store.sourcePrefsNow()).isEmpty()
        }
        if (hidden) return

        // Son haberlere yaz + ana ekran widget'ini yenile
        scope.launch {
            // Runs even when the checks below suppress the notification, so quiet hours still
            // update the recent list and the widget.
            store.addRecent(n)
            NewsWidgetProvider.refresh(applicationContext)
        }

        // Sessiz saat / bildirim kapali -> gosterme; ilerisi yenilemede liste/rozet
        val allowed = runBlocking {
            val on = store.notificationsEnabled.first()
            val q = store.quiet.first()
            val prem = store.premium.first()
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Quiet hours apply only to premium readers. At 23:00 with an enabled range that
            // contains 23, a premium reader gets nothing, while a non-premium reader is notified
            // if notifications are on.
            on && !(prem && q.enabled && q.contains(hour))
        }
        if (!allowed) return

        // 1) Yalın anlik bildirim
        show(n, bitmap = null, firstTime = true)
        // 2) Gorsel 3 sn icinde gelirse ayni bildirimi bigPicture ile guncelle
        val imgUrl = n.imageUrl ?: return
        // Waits at most 3000 ms. On timeout the result is null and the plain notification stays as
        // it is.
        val bmp = runBlocking { withTimeoutOrNull(3000) { HaberApi.fetchBitmap(imgUrl) } }
        // Same id, so this replaces the plain notification. With firstTime false, setOnlyAlertOnce
        // keeps it from sounding again.
        if (bmp != null) show(n, bmp, firstTime = false)
    }

    private fun show(n: News, bitmap: Bitmap?, firstTime: Boolean) {
        // Below Android 13 the check always passes, since the runtime permission exists only from
        // that version on.
        val canPost = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        if (!canPost) return

        // FLAG_UPDATE_CURRENT makes a repeat post for the same article replace the pending
        // intent's extras.
        val pi = PendingIntent.getActivity(
            this, n.id.toInt(), articleIntent(this, n),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, "news")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(0xFFC8102E.toInt())
            .setContentTitle(n.title)
            .setContentText(n.summary)
            .setStyle(
                if (bitmap != null)
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setSummaryText(n.summary.ifEmpty { null })
                else
                    NotificationCompat.BigTextStyle().bigText(n.summary)
            ).apply { bitmap?.let { setLargeIcon(it) } }
            .setSubText(
                if (n.sponsored) listOfNotNull("Reklam", n.sourceName).joinToString(" · ")
                else listOfNotNull(n.categoryName.ifEmpty { n.category.takeIf { it.isNotEmpty() }?.prettySlug() }, n.sourceName).joinToString(" · ")
            )
            .setWhen(n.createdAt).setShowWhen(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setGroup(GROUP_KEY).setOnlyAlertOnce(!firstTime).setAutoCancel(true)
            .setContentIntent(pi)

        val mgr = NotificationManagerCompat.from(this)
        mgr.notify(n.id.toInt(), builder.build())
        // The summary is posted only on the first show, always under id 0. GROUP_ALERT_CHILDREN
        // leaves the sound to the child notifications.
        if (firstTime) {
            val summary = NotificationCompat.Builder(this, "news")
                .setSmallIcon(R.drawable.ic_notification).setColor(0xFFC8102E.toInt())
                .setContentTitle("Haber Ajansı").setContentText("Yeni haberler")
                .setStyle(NotificationCompat.InboxStyle().setSummaryText("Haber Ajansı"))
                .setGroup(GROUP_KEY).setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setAutoCancel(true).build()
            mgr.notify(0, summary)
        }
    }

    /**
     * Unknown slugs only get a capitalized first letter, using Turkish rules: "istanbul" becomes
     * "İstanbul", and hyphens stay.
     */
    private fun String.prettySlug(): String = when (this) {
        "gundem" -> "Gündem"; "saglik" -> "Sağlık"; "kultur-sanat" -> "Kültür & Sanat"; "dunya" -> "Dünya"
        else -> replaceFirstChar { it.uppercase(Locale("tr", "TR")) }
    }

    /**
     * GROUP_KEY ties each child notification to the summary.
     */
    private companion object {
        @Deprecated("internal grup")
        const val GROUP_KEY = "com.telberen.app.NEWS"
    }
}
