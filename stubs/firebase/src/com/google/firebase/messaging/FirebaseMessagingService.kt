// A stand-in for firebase-messaging (com.google.firebase.messaging): the served library gets no
// message without Google's servers. Here a message arrives as an Intent that starts the service
// (as the real one's do); its string extras are the message's data, handed to onMessageReceived
// on a background thread.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

abstract class FirebaseMessagingService : Service() {

    private val executor = Executors.newSingleThreadExecutor()

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        executor.execute {
            try {
                if (extras != null) {
                    val data = HashMap<String, String>()
                    for (key in extras.keySet()) extras.getString(key)?.let { data[key] = it }
                    onMessageReceived(RemoteMessage(data))
                }
            } finally {
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
