/*
 * Runs as a scheduled background job that checks whether attendance, QR checklists or audit
 * checklists are still unsynced, and if so posts a notification that opens the app. When nothing
 * is pending it finishes without asking to run again; when something is pending it notifies and
 * asks to be rescheduled. Both paths write "syncing_process" back to false, which is what
 * NetworkChangeReceiver reads before scheduling another job. The job does not upload data itself;
 * it only prompts the user.
 */
package com.alvivio.db

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.alvivio.R
import com.alvivio.ui.SplashActivity
import com.alvivio.utils.SharedPreferenceUtils

class ScheduledFirebaseJobService : JobService() {
    /**
     * All three checks run before any branch, so each unsynced query is made on every run.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        val siteId = SharedPreferenceUtils.readString(this, "site_id")
        // A limit of 1 only tests whether unsynced attendance exists for the saved site.
        val unsyncedAttendance = DbManager(this).loadEmployeeAttendanceFromDbToSync(1, siteId)
        val unsyncedQrChecklists = DbManager(this).getAllUnSyncedQrChecklist()
        val unsyncedAuditChecklists = DbManager(this).getAllUnSyncedAuditChecklist()
        // Any one pending category is enough to notify; the job ends quietly only when all three
        // are empty.
        if (unsyncedAttendance.isEmpty().not() || unsyncedQrChecklists.isEmpty().not() || unsyncedAuditChecklists.isEmpty().not()) {
            sendNotification(params)
        } else {
            // Passing false tells the dispatcher the work is done and needs no retry.
            jobFinished(params, false)
            SharedPreferenceUtils.writeBoolean(this, "syncing_process", false)
        }
        // Returning true tells the dispatcher work may still be running; jobFinished has already
        // been called on both paths before this point.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false means a job stopped by the system is not retried.
        return false
    }

    private fun sendNotification(parameters: JobParameters) {
        val channelId = "com.alvivio"
        // Notification channels exist only from Android O on, so older versions skip channel
        // creation and the channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = "Channel For Sila"
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val notifyIntent = Intent(this, SplashActivity::class.java)
        // These flags start the splash screen in a fresh task, clearing whatever task the app had
        // open.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker(getString(R.string.warning_letter_title))
            .setWhen(0)
            .setAutoCancel(true)
            .setContentTitle(getString(R.string.warning_letter_title))
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.warning_letter_content)))
            .setContentIntent(pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setLargeIcon(BitmapFactory.decodeResource(resources , R.mipmap.ic_launcher))
            .setContentText(getString(R.string.warning_letter_content))
            .build()
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // The fixed id 101 means a later run replaces the earlier notification instead of adding a
        // second one.
        notificationManagerCompat.notify(101, notification)
        // Passing true asks the dispatcher to reschedule, so the reminder repeats while data stays
        // unsynced.
        jobFinished(parameters, true)
        SharedPreferenceUtils.writeBoolean(this, "syncing_process", false)

    }

}
