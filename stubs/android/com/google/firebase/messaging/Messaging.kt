// Stand-in for Firebase Cloud Messaging, a service that can't run here. The host side delivers a
// message by calling onMessageReceived(RemoteMessage(data)); the registration token is made once
// for this process.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>)

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(registration)

    companion object {
        private val registration = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}
