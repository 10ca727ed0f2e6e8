/*
 * Sets up process-wide state at startup. It first initializes Billing with the application, then
 * registers the high-importance notification channel under CHANNEL_ID.
 */
package com.telberen.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.telberen.app.data.Billing

class HaberApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Billing.init(this)
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        )
        // Re-registering an existing channel id does no harm, so this runs on every launch.
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "news"
    }
}
