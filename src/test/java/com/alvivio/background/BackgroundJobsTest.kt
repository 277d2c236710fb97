/*
 * Drives the app's screenless work under Robolectric and checks the effects on the stub server's
 * state, the local database, notifications and toasts. Tests log in through TestApp, queue offline
 * work with DbManager, and then trigger a push message, a connectivity broadcast, a job start or a
 * geofence intent. WorkKeepingJobScheduler records the work items the app enqueues. jobParameters
 * then hands those items to a service through a fake callback. Crashes starts watching before each
 * test, and restore settles background work before undoing every shared change a test can make.
 */
package com.alvivio.background

import android.app.NotificationManager
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.PersistableBundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.AuditAnswerChecklistTable
import com.alvivio.db.ChecklistAnswerTable
import com.alvivio.db.DbHelper
import com.alvivio.db.DbManager
import com.alvivio.db.EmployeeAttendanceTable
import com.alvivio.db.NetworkChangeReceiver
import com.alvivio.db.ScheduledFirebaseJobService
import com.alvivio.firebase.MyFirebaseMessagingService
import com.alvivio.firebase.SilaSyncDataService
import com.alvivio.geofencing.GeofenceTransitionsIntentService
import com.alvivio.model.AuditQuestionSubmitrequest
import com.alvivio.model.CheckUpload
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.CommentItem
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.ScoreItem
import com.alvivio.model.SummaryCheckList
import com.alvivio.model.SummaryQuestion
import com.alvivio.model.Ticket
import com.alvivio.ui.SilaApplication
import com.alvivio.ui.SplashActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.io.File
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger

/** JobScheduler as Robolectric has it, but keeping the work JobIntentService enqueues, as the host does. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    /**
     * Passes the job to Robolectric's scheduler and also keeps the item, so a test can later feed
     * the very items the app enqueued to the service through jobParameters.
     */
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int = super.enqueue(job, work).also { enqueued += work }

    /**
     * One list serves the whole run and is filled by every scheduler instance. restore empties it
     * after each test, so a wait for it to be non-empty sees only the current test's work.
     */
    companion object { val enqueued = mutableListOf<JobWorkItem>() }
}

/** What reaches the main thread's uncaught-exception handler: on a device, the end of the app. */
object Crashes {
    /**
     * The handler below appends to this list, and tests assert it is empty after a sync to show
     * that nothing escaped to the main thread.
     */
    val seen = mutableListOf<Throwable>()

    fun watch() {
        seen.clear()
        // The handler records an exception instead of letting it end the run. seen is emptied
        // first, so each test judges only its own exceptions.
        Looper.getMainLooper().thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
    }

    fun stop() {
        // restore calls this after settling, so exceptions from the test's late background work
        // are still recorded before the handler goes.
        Looper.getMainLooper().thread.uncaughtExceptionHandler = null
    }
}

/** The work the app does with no screen: push messages, the network returning or going, geofence events. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class BackgroundJobsTest {

    private val context get() = TestApp.context
    /**
     * Being a getter, each read returns the shadow's current list, so a wait loop sees
     * notifications posted after it began.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val scheduler get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * This is the server's live state, which tests change inside synchronized(state) because the
     * stub server reads it while answering the app.
     */
    private val state get() = TestApp.server.state()
    /** An employee's place on a site that a test took off the server, with its position there. */
    private var movedOff: Pair<Int, State.EmployeeSite>? = null

    @Before
    fun watchForCrashes() = Crashes.watch()

    @After
    fun restore() {
        // Settling comes first: otherwise work the test started could still be calling the server
        // or writing the database while the lines below reset them. ServerReplies may also only be
        // restored after settling.
        TestApp.settle()
        // One test raises the minimum version to 99.0 to get the 403 answer, and later tests need
        // 1.0 back.
        TestApp.server.state().setMinAppVersion("1.0")
        // The listener is a static field of NetworkChangeReceiver, so one set by a test would
        // otherwise still hear the next test's broadcasts.
        NetworkChangeReceiver.connectivityReceiverListener = null
        WorkKeepingJobScheduler.enqueued.clear()
        TestApp.setOnline(true)
        ServerReplies.restore()
        Crashes.stop()
        // JUnit builds a new instance for each test, so movedOff is set only in the test that
        // removed a place. The place goes back at its old index, keeping the server's list in its
        // order.
        movedOff?.let { (index, place) -> synchronized(state) { state.employeeSites().add(index, place) } }
        // Removes any record an attendance sync added on the server for place 20 today, so the
        // next attendance test finds none.
        synchronized(state) { state.attendance().removeIf { it.employeeSiteId == 20 && it.date == LocalDate.now() } }
        clearQueues()
    }

    /** Empties the queues of offline work that outlive a login, as earlier tests of the run may fill them. */
    private fun clearQueues() = DbHelper.getInstance(context).writableDatabase.apply {
        // Deletes every row, synced or not, from each of the four tables.
        listOf(ChecklistAnswerTable.TABLE_NAME, AuditAnswerChecklistTable.TABLE_NAME, EmployeeAttendanceTable.TABLE_NAME, "onboarding_employee")
            .forEach { delete(it, null, null) }
    }

    /** JobScheduler's side of a run: the parameters it hands job [id], feeding it [work] as the job asks. */
    private fun jobParameters(id: Int, work: MutableList<JobWorkItem> = mutableListOf()): JobParameters {
        // The platform's own constructor, whatever its arguments in this SDK: callback, then the job id as the first int.
        val constructor = JobParameters::class.java.declaredConstructors.first { it.parameterTypes.firstOrNull() == IBinder::class.java }
        // Only the first int parameter receives the id, because jobId is nulled once used and
        // every later int gets 0. For example, id 7 with parameters (IBinder, int, int) gives the
        // ints 7 and 0.
        var jobId: Int? = id
        // Builds one argument per parameter type, in order, so the same code fits whatever
        // arguments this SDK's constructor takes.
        val args = constructor.parameterTypes.map {
            when (it) {
                // This callback is how the running job pulls its work items and reports back.
                IBinder::class.java -> callback(work)
                Int::class.javaPrimitiveType -> (jobId ?: 0).also { jobId = null }
                // Other parameter types get neutral values: false, empty bundles, and null for
                // anything not listed.
                Boolean::class.javaPrimitiveType -> false
                PersistableBundle::class.java -> PersistableBundle()
                Bundle::class.java -> Bundle()
                else -> null
            }
        }
        // The spread passes the list as positional arguments in the constructor's order.
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }

    private fun callback(work: MutableList<JobWorkItem>) = object : IJobCallback.Stub() {
        // Hands out the items front first, one per call, and null once the list is empty, which
        // tells the job that no work is left.
        override fun dequeueWork(jobId: Int) = work.removeFirstOrNull()
        // The remaining calls are accepted and ignored, and completeWork answers true, so nothing
        // the job reports back can fail.
        override fun completeWork(jobId: Int, workId: Int) = true
        override fun jobFinished(jobId: Int, reschedule: Boolean) {}
        override fun acknowledgeStartMessage(jobId: Int, ongoing: Boolean) {}
        override fun acknowledgeStopMessage(jobId: Int, reschedule: Boolean) {}
        override fun acknowledgeGetTransferredDownloadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
        override fun acknowledgeGetTransferredUploadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
        override fun updateEstimatedNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
        override fun updateTransferredNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
        override fun setNotification(jobId: Int, id: Int, notification: android.app.Notification?, policy: Int) {}
    }

    /**
     * The comment is stored with sync_status 0, so getAllUnSyncedCommentList lists it until a sync
     * sends it to the server's ticket 1.
     */
    private fun queueComment(text: String) = DbManager(context).saveCommentforTicket(
        CommentItem(commented_by = "Supervisor", created_at = "2026-01-01 10:00:00", comment = text, user_identity = 1, sync_status = 0), 1, 1)

    /**
     * Today's date in ISO form, year-month-day, as loadEmployeesFromDb and the audit timestamp
     * take it.
     */
    private val today get() = LocalDate.now().toString()

    /** A photo as CameraActivity leaves it, or, when [kept] is false, one the device no longer has. */
    private fun photo(kept: Boolean): String = Uri.fromFile(File(context.cacheDir, if (kept) "gate.jpg" else "gone.jpg").also { file ->
        if (kept) file.writeBytes(ByteArray(64) { it.toByte() }) else file.delete()
    }).toString()

    /** A QR checklist answered offline, its one question with [photo] waiting to be uploaded, or with none. */
    private fun queueQrAnswer(photo: String?, id: Int = 101) = DbManager(context).saveCheckListAnswer(ChecklistResponseTable(id = id, syncStatus = 0,
        checklistAnswer = Gson().toJson(SummaryCheckList(1, 1, 0, id, 1, arrayListOf(SummaryQuestion("Washroom clean?", "Yes", photo ?: "", isUploaded = photo == null))))))

    /** An audit answered offline today, as AuditSummaryPresenter keeps it. */
    private fun queueAuditAnswer(photo: String?) = DbManager(context).saveAuditCheckListAnswer(ChecklistResponseTable(id = 201, syncStatus = 0, timestamp = today,
        checklistAnswer = Gson().toJson(AuditQuestionSubmitrequest(1, 1, 201, 2, listOf(ScoreItem("Gate locked?", "Yes", capture_image = photo ?: "", isUploaded = photo == null))))))

    /** An employee onboarded offline with a photo to upload. */
    private fun queueOnboarding(photo: String) = DbManager(context).saveOfflineOnBoardingEmployee(Gson().toJson(
        EmployeeOnboardingDetails(employee_name = "Ravi Kumar", site_id = 1, designation_id = 1, emp_photos = photo, upload_img_list = mutableListOf(CheckUpload(false, 4)))))

    /**
     * sync sets sync_status. Ticket 98 with 0 is listed by getAllUnSyncedTicketsList, while ticket
     * 99 with null is not, as networkFailingMidSyncEndsEachSyncAndKeepsTheQueuedWork asserts.
     */
    private fun ticket(id: Int, sync: Int?) = Ticket(endDate = "2026-01-10", ticket_type = 1, file_path = "", issue = "Gate broken", ticket_number = "T-$id",
        created_at = "2026-01-05 09:00:00", site_code = "NY01", site_name = "North Yard", site_id = 1, id = id, priority = 2,
        status = 1, reporter_name = "Supervisor", assingee_name = "Supervisor", created_by = 1, user_id = 1, sync_status = sync)

    /** Marks attendance offline, present from nine, for the employee on place 20 of North Yard. */
    private fun queueAttendance() {
        // single fails the test unless exactly one of today's employees holds place 20.
        val employee = DbManager(context).loadEmployeesFromDb(today).single { it.employee_site_id == 20 }
        // The assertion stops the test here if the update reports failure.
        assertTrue(DbManager(context).updateEmployeeAttendance(employee.copy(attendance = "1", time_in = "09:00:00", time_out = "00:00:00"), today))
    }

    /**
     * The preference the app keeps for a running sync. Tests expect it false once a sync has
     * ended, and one test sets it true to see the reminder job clear it.
     */
    private val syncing get() = SharedPreferenceUtils.readBoolean(context, "syncing_process")

    private fun connectivityChanged(online: Boolean) {
        // The network state is set before the broadcast, so the receiver reading
        // ConnectivityManager sees the new state.
        TestApp.setOnline(online)
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idles the main looper once, so the receiver has run before the caller goes on.
        TestApp.waitUntil { true }
    }

    @Test
    fun pushMessageNotifiesAndReloadsTheNamedPartFromTheServer() {
        TestApp.logIn()
        // Android creates the image loader's provider its manifest entry names; Robolectric leaves that to the run.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.alvivio.com.squareup.picasso")
        // With the tickets gone locally, the final wait can pass only once the sync has stored
        // them again.
        DbManager(context).deleteUserTicketsTable()
        // A ticket with comments may come without a status.
        ServerReplies.answer("checklist/getAllTicketsOffline" to ServerReplies.ticketWithoutStatus(2))
        // offline_sync names the part of the data to reload, here the tickets.
        val message = Intent().putExtra("title", "Tickets changed").putExtra("body", "Open the app").putExtra("offline_sync", "TICKETS")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        // Waits for both effects of the message: the notification and the work handed to
        // JobScheduler.
        TestApp.waitUntil { notifications.isNotEmpty() && WorkKeepingJobScheduler.enqueued.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("Tickets changed", shadowOf(shown).contentTitle)
        // Tapping the notification starts SplashActivity, which routes by login state.
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        // single also checks that the message scheduled exactly one sync job.
        val job = scheduler.allPendingJobs.single { it.service.className == SilaSyncDataService::class.java.name }

        val service = Robolectric.buildService(SilaSyncDataService::class.java).create().get()
        // Starts the job through its binder as JobScheduler would. It gets a copy of the enqueued
        // items, so dequeuing does not drain the shared list.
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(jobParameters(job.id, WorkKeepingJobScheduler.enqueued.toMutableList()))
        // Every ticket of site 1 on the server, the site of the login's North Yard.
        val siteTickets = TestApp.server.state().tickets().filter { it.siteId == 1 }.map { it.id }
        TestApp.waitUntil { siteTickets.all { DbManager(context).getOfflineTicketById(it) != null } }
    }

    @Test
    fun networkReturningSendsQueuedWorkAndTellsTheListener() {
        TestApp.logIn()
        // Goes offline first, so the comment is queued without a connection and the return below
        // is a real change.
        connectivityChanged(false)
        queueComment("Fixed the gate offline")
        // The listener is set after going offline, so it hears only the return, a single true.
        val heard = mutableListOf<Boolean>()
        (context as SilaApplication).setConnectivityListener(object : NetworkChangeReceiver.ConnectivityReceiverListener {
            override fun onNetworkConnectionChanged(isConnected: Boolean) { heard += isConnected }
        })
        connectivityChanged(true)
        assertEquals(listOf(true), heard)
        // The comment must reach ticket 1 on the server and then leave the local queue.
        TestApp.waitUntil { TestApp.server.state().ticket(1).get().comments.any { it.comment == "Fixed the gate offline" } }
        TestApp.waitUntil { DbManager(context).getAllUnSyncedCommentList().isEmpty() }
    }

    @Test
    fun goingOfflineWithQueuedWorkSchedulesTheReminderThatNotifies() {
        TestApp.logIn()
        // One unsynced QR answer is enough for going offline to schedule the reminder.
        DbManager(context).saveCheckListAnswer(ChecklistResponseTable(id = 7, checklistAnswer = "{}", syncStatus = 0))
        connectivityChanged(false)
        val job = scheduler.allPendingJobs.single { it.service.className == ScheduledFirebaseJobService::class.java.name }
        // The reminder is periodic and persisted, so it repeats and survives a reboot.
        assertTrue(job.isPeriodic && job.isPersisted)

        val service = Robolectric.buildService(ScheduledFirebaseJobService::class.java).create().get()
        // A true result from onStartJob says the job's work goes on past the call.
        assertTrue(service.onStartJob(jobParameters(job.id)))
        assertEquals(context.getString(R.string.warning_letter_title), shadowOf(notifications.single()).contentTitle)
        // The job finishes itself and asks to be rescheduled, since work is still queued.
        assertTrue(shadowOf(service).isJobFinished && shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun reminderJobWithNothingQueuedFinishesWithoutNotifying() {
        TestApp.logIn()
        // Earlier tests of the run may have left work queued in the shared database.
        com.alvivio.db.DbHelper.getInstance(context).writableDatabase.apply {
            listOf(com.alvivio.db.ChecklistAnswerTable.TABLE_NAME, com.alvivio.db.AuditAnswerChecklistTable.TABLE_NAME, com.alvivio.db.EmployeeAttendanceTable.TABLE_NAME)
                .forEach { delete(it, null, null) }
        }
        // Set true so the test can see the job clear it.
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val service = Robolectric.buildService(ScheduledFirebaseJobService::class.java).create().get()
        assertTrue(service.onStartJob(jobParameters(1)))
        assertTrue(notifications.isEmpty())
        assertTrue(shadowOf(service).isJobFinished)
        // With nothing queued, the job does not ask to be rescheduled.
        assertFalse(shadowOf(service).isRescheduleNeeded)
        assertFalse(syncing)
    }

    @Test
    fun networkFailingMidSyncEndsEachSyncAndKeepsTheQueuedWork() {
        TestApp.logIn()
        // Starts from empty queues, so each list checked below holds only what this test queued.
        clearQueues()
        connectivityChanged(false)
        val db = DbManager(context)
        queueComment("Lock replaced offline")
        db.saveTickets(ticket(98, sync = 0))
        db.saveTickets(ticket(99, sync = null))
        // Queues a status change for ticket 99, which getAllOfflineTodoViewTicketStatus then
        // lists.
        db.updateTicketStatus(1, 99, 1)
        queueQrAnswer(null)
        queueAuditAnswer(null)
        queueOnboarding(photo(kept = true))
        // The empty key matches every path, so every call throws the SocketException of a lost
        // connection.
        ServerReplies.answer("" to ServerReplies.unreachable)
        // ConnectivityManager reports the connection back while calls still fail, so the sync
        // starts and then fails on every call.
        connectivityChanged(true)
        TestApp.settle()
        // Every sync must end cleanly: no escaped exception, the flag cleared, and each queue
        // still holding its one item.
        assertEquals(emptyList<Throwable>(), Crashes.seen)
        assertFalse(syncing)
        assertEquals(listOf("Lock replaced offline"), db.getAllUnSyncedCommentList().map { it.comment })
        assertEquals(listOf(98), db.getAllUnSyncedTicketsList().map { it.id })
        assertEquals(listOf(99), db.getAllOfflineTodoViewTicketStatus())
        assertEquals(listOf(101), db.getAllUnSyncedQrChecklist().map { it.id })
        assertEquals(listOf(201), db.getAllUnSyncedAuditChecklist().map { it.id })
        assertEquals(1, db.getOfflineSavedOnBoardingEmployess().size)
    }

    /** Logs in with a QR answer, an audit answer and an onboarding queued, each with a photo [kept] on the device or gone from it. */
    private fun logInWithPhotoWorkQueued(kept: Boolean) {
        TestApp.logIn()
        clearQueues()
        // All three kinds of work share one path, so each meets the same kept or missing file.
        val photo = photo(kept)
        queueQrAnswer(photo)
        queueAuditAnswer(photo)
        queueOnboarding(photo)
    }

    /** The network returns; the sync it starts ends without a crash and keeps the QR answer, the audit answer and the onboarding queued. */
    private fun syncEndsKeepingThePhotoWork() {
        connectivityChanged(true)
        TestApp.settle()
        assertEquals(emptyList<Throwable>(), Crashes.seen)
        assertFalse(syncing)
        val db = DbManager(context)
        assertEquals(listOf(101), db.getAllUnSyncedQrChecklist().map { it.id })
        assertEquals(listOf(201), db.getAllUnSyncedAuditChecklist().map { it.id })
        assertEquals(1, db.getOfflineSavedOnBoardingEmployess().size)
    }

    @Test
    fun photosGoneFromTheDeviceKeepTheirWorkQueuedAndTheWorkAfterItIsSent() {
        logInWithPhotoWorkQueued(kept = false)
        // Counts taken before the sync, to show that exactly one more of each reached the server.
        val sent = listOf(state.checklistSubmissions().size, state.audits().size, state.onboardings().size)
        // Queued after it: a QR checklist whose question waits without a photo, and an audit and an employee whose photos are there.
        queueQrAnswer("", id = 103)
        // Its third question waits with a photo that exists and isUploaded false, so that photo
        // must upload before the audit is sent.
        DbManager(context).saveAuditCheckListAnswer(ChecklistResponseTable(id = 202, syncStatus = 0, timestamp = today, checklistAnswer = Gson().toJson(
            AuditQuestionSubmitrequest(1, 1, 3, 2, listOf(ScoreItem("Reception area cleanliness", "Good"), ScoreItem("Emergency exits unobstructed", "Yes"),
                ScoreItem("Washroom hygiene", "Good", capture_image = photo(kept = true), isUploaded = false))))))
        queueOnboarding(photo(kept = true))
        syncEndsKeepingThePhotoWork()
        // One more of each kind means the work queued after a missing photo was still sent, while
        // the work with the missing photo was not.
        assertEquals(listOf(sent[0] + 1, sent[1] + 1, sent[2] + 1), listOf(state.checklistSubmissions().size, state.audits().size, state.onboardings().size))
        // The newest submission is 103, so 101, whose photo is gone, was held back.
        assertEquals(103, state.checklistSubmissions().last().assignmentId)
        for (work in listOf("A QR checklist", "An audit checklist", "An onboarded employee")) {
            // One toast for each kind of held-back work, naming that kind.
            assertTrue(work, ShadowToast.showedToast("Captured image not found. $work stays unsynced."))
        }
    }

    @Test
    fun uploadsTurnedDownForAnExpiredSessionEndTheSyncAndKeepTheQueuedWork() {
        logInWithPhotoWorkQueued(kept = true)
        // The session ends on the server while the work waits; the photo uploads are turned down.
        state.expireAllTokens()
        syncEndsKeepingThePhotoWork()
    }

    @Test
    fun syncJobThatCannotReachTheServerEndsWithoutCrashing() {
        TestApp.logIn()
        // Registers the image loader's provider, as the push-message test does.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.alvivio.com.squareup.picasso")
        val message = Intent().putExtra("title", "Audits changed").putExtra("body", "Open the app").putExtra("offline_sync", "AUDIT")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        TestApp.waitUntil { WorkKeepingJobScheduler.enqueued.isNotEmpty() }
        // Every call fails from here on; the message itself was handled while calls still went
        // through.
        ServerReplies.answer("" to ServerReplies.unreachable)

        // The job id every enqueue of SilaSyncDataService uses.
        val service = Robolectric.buildService(SilaSyncDataService::class.java).create().get()
        // Starts the job with a copy of the items the message enqueued.
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(jobParameters(1, WorkKeepingJobScheduler.enqueued.toMutableList()))
        TestApp.settle()
        assertEquals(emptyList<Throwable>(), Crashes.seen)
        // The local audit checklists for NY01 survive the failed reload.
        assertTrue(DbManager(context).getOfflineAuditChecklistBySiteCode("NY01").isNotEmpty())
    }

    @Test
    fun attendanceTheServerTurnsDownIsSentOnceAndStaysQueued() {
        TestApp.logIn()
        clearQueues()
        queueAttendance()
        // The employee has left the site on the server meanwhile, so the server turns the record down.
        synchronized(state) {
            // Removes place 20 from the server's list under its lock and keeps the index, so
            // restore can put it back where it was.
            val index = state.employeeSites().indexOfFirst { it.id == 20 }
            movedOff = index to state.employeeSites().removeAt(index)
        }
        val batches = AtomicInteger()
        // Counts each call of the attendance sync and passes it on to the stub server.
        ServerReplies.answer("attendance/add/offline" to { chain -> batches.incrementAndGet(); chain.proceed(chain.request()) })
        connectivityChanged(true)
        // Waits for the first send and settles, then expects no other, so the refused record is
        // sent only once.
        TestApp.waitUntil { batches.get() > 0 }
        TestApp.settle()
        assertEquals(1, batches.get())
        // The refused record is still queued for place 20.
        assertEquals(listOf("20"), DbManager(context).loadEmployeeAttendanceFromDbToSync(20, "1").map { it.employee_site_id })
    }

    @Test
    fun employeeListFailingAfterTheAttendanceSyncKeepsTheEmployees() {
        TestApp.logIn()
        clearQueues()
        // The local employee list before the sync, to compare with after the failed reload.
        val employees = DbManager(context).loadEmployeesFromDb(today).map { it.employee_site_id }
        queueAttendance()
        // Only the employee list call fails; the attendance send still reaches the server.
        ServerReplies.answer("employees/site" to ServerReplies.unreachable)
        connectivityChanged(true)
        TestApp.waitUntil { state.attendance(20, LocalDate.now()).isPresent }
        TestApp.settle()
        // The attendance that reached the server has left the local queue.
        assertTrue(DbManager(context).loadEmployeeAttendanceFromDbToSync(20, "1").isEmpty())
        // The failed reload neither wiped nor changed the local employees.
        assertEquals(employees, DbManager(context).loadEmployeesFromDb(today).map { it.employee_site_id })
        assertEquals(emptyList<Throwable>(), Crashes.seen)
    }

    @Test
    fun ticketsReloadedAfterTheCommentSyncKeepEveryTicketOneWithoutStatusToo() {
        TestApp.logIn()
        // Queuing a comment offline makes the return start a comment sync, after which the tickets
        // are reloaded.
        connectivityChanged(false)
        queueComment("Padlock changed offline")
        ServerReplies.answer("checklist/getAllTicketsOffline" to ServerReplies.ticketWithoutStatus(2))
        // With no local tickets, every ticket found later came from the reload.
        DbManager(context).deleteAllTickets()
        connectivityChanged(true)
        val siteTickets = state.tickets().filter { it.siteId == 1 }.map { it.id }
        TestApp.waitUntil { siteTickets.all { DbManager(context).getOfflineTicketById(it) != null } }
        // Ticket 2 is stored with a null status rather than dropped.
        assertEquals(null, DbManager(context).getOfflineTicketById(2)!!.status)
        assertEquals(emptyList<Throwable>(), Crashes.seen)
    }

    @Test
    fun syncAnswered403OpensTheUpdateScreenWhoseUpdateOpensTheStore() {
        TestApp.logIn()
        // Queued work makes the return start a sync, whose call meets the raised minimum version.
        queueComment("Needs the new app")
        // A minimum above the app's version makes the server answer 403.
        TestApp.server.state().setMinAppVersion("99.0")
        connectivityChanged(true)
        // The update screen is started from the application context, so the test looks for it
        // there.
        TestApp.waitUntil { shadowOf(context as SilaApplication).peekNextStartedActivity() != null }
        val started = shadowOf(context as SilaApplication).nextStartedActivity
        assertEquals(com.alvivio.ui.login.PlaystoreUpdateActivity::class.java.name, started.component!!.className)
        val update = Robolectric.buildActivity(com.alvivio.ui.login.PlaystoreUpdateActivity::class.java, started).setup().get()
        val prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The prompt cannot be dismissed without choosing.
        assertFalse(shadowOf(prompt).isCancelable)
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { update.isFinishing }
        // The update button opens the store page for com.alvivio.
        assertEquals("market://details?id=com.alvivio", shadowOf(update).nextStartedActivity.dataString)
    }

    /** A GeofencingEvent as Play services puts it in the intent it starts the service with. */
    private fun geofenceEvent(transition: Int, error: Int = -1): Intent {
        // A fence with the given transition, which only needs to come back intact from the parcel.
        val fence = Geofence.Builder().setRequestId("site-1").setCircularRegion(12.97, 77.59, 100f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()
        // The fence marshalled to bytes, the form in which the geofence list extra carries it.
        val parcel = Parcel.obtain().apply { (fence as android.os.Parcelable).writeToParcel(this, 0) }
        // Extras under the keys GeofencingEvent reads from the intent: the error code, the
        // transition, the marshalled fences and the triggering location.
        return Intent().putExtra("gms_error_code", error)
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", Location("gps").apply { latitude = 12.97; longitude = 77.59 })
    }

    @Test
    fun geofenceTransitionIsBroadcastAndAnErrorOnlyLogged() {
        val entered = mutableListOf<Boolean>()
        // Records the isEntered flag of each local broadcast the service sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { entered += intent.getBooleanExtra("isEntered", false) }
        }, IntentFilter("geofence-events"))
        Robolectric.buildService(GeofenceTransitionsIntentService::class.java, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER)).create().startCommand(0, 1)
        TestApp.waitUntil { entered.isNotEmpty() }
        // An enter transition is broadcast with isEntered true.
        assertEquals(listOf(true), entered)

        // This exit event carries an error code.
        Robolectric.buildService(GeofenceTransitionsIntentService::class.java,
            geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)).create().startCommand(0, 1)
        val text = context.getString(R.string.geofence_not_available)
        // The error appears only in the log, as the text of geofence_not_available.
        TestApp.waitUntil { ShadowLog.getLogs().any { it.msg == text } }
        // No second broadcast came: entered still holds only the first event's true.
        assertEquals(listOf(true), entered)
    }
}
