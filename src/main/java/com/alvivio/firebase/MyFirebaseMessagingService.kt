/*
 * Receives push messages, reads their body, title and offline_sync fields, and, for a logged-in
 * user, passes offline_sync as the type for SilaSyncDataService's background sync before posting a
 * notification that opens SplashActivity. showNotification creates the notification channel on
 * Android O and later. It then builds the notification with the same channel id and posts it under
 * a random id. onNewToken saves each new messaging token to shared preferences under device_id.
 */
package com.alvivio.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alvivio.R
import com.alvivio.ui.SplashActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    lateinit var notificationManager: NotificationManager
    lateinit var notificationChannel: NotificationChannel

    /**
     * Any exception from queuing the sync or from building and posting the notification is caught
     * and printed, so a failure in one message does not stop the service.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        val data = remoteMessage.data

        // JSONObject.get throws JSONException for an absent key, and these reads sit outside the
        // try block, so each message's data must carry body, offline_sync and title.
        val json = JSONObject(data as Map<*, *>)
        val messageBody = json.get("body").toString()
        val dataType = json.get("offline_sync").toString()
        val messageTitle = json.get("title").toString()

        try {
            // The sync is only queued for a logged-in user, but the notification below is shown
            // either way.
            if (SharedPreferenceUtils.readBoolean(this, "is_login")) {
                val intent = Intent(this, SilaSyncDataService::class.java)
                val bundle = Bundle()
                bundle.putString("type", dataType)
                intent.putExtras(bundle)
                // The new instance only carries the enqueueWorker call; the work itself is queued
                // through the static JobIntentService.enqueueWork.
                val workerController = SilaSyncDataService()
                workerController.enqueueWorker(this, intent)
            }

            showNotification(messageBody, messageTitle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotification(messageBody: String, messageTitle: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            // The id "com.alvivio" must match the one given to the builder below. Creating a channel
            // that already exists only updates its name and description, so repeating this per
            // message keeps one channel.
            val notificationChannel = NotificationChannel("com.alvivio", name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "Channel For Sila"
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, which each call updates in place.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, "com.alvivio")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.warning_letter_title))
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(messageTitle)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(Picasso.get().load(R.mipmap.ic_launcher).get())
                .setContentText(messageBody)
        val notification = notificationBuilder.build()
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // A fresh id per message keeps earlier notifications on screen; a repeated id would
        // replace the one already shown.
        notificationManagerCompat.notify(getRandomNumber(), notification)
    }

    override fun onNewToken(deviceId: String) {
        SharedPreferenceUtils.writeString(this, "device_id", deviceId)
        Log.i("token_---->>>>", deviceId)
    }

    /**
     * nextInt(8999) returns 0 to 8998, so ids range from 1000 to 9998; for example, a draw of 4321
     * gives 5321.
     */
    private fun getRandomNumber(): Int {
        val random = Random()
        return random.nextInt(8999) + 1000
    }

}
