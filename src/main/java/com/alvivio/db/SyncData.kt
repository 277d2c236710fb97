/*
 * Pushes records kept on the device while offline to the server and refreshes local tables from
 * it, for attendance, ticket views, comments, tickets, QR checklists, audit checklists and
 * onboarded employees. Each run sets the "syncing_process" preference, and the run's final step,
 * or an error, clears it. Attendance goes in repeated batches until the database has none left,
 * then reloads the site's employee table. Checklists, audits and employees are walked one record
 * at a time through an index, a "record in progress" flag and an "upload in flight" flag, and each
 * network callback calls back into the walk to take the next step. Responses that carry an
 * Authorization header replace the stored "auth_token".
 */
package com.alvivio.db

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.alvivio.R
import com.alvivio.api.APIError
import com.alvivio.api.ErrorUtils
import com.alvivio.api.manager.ApiManager
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.AuditQuestionSubmitrequest
import com.alvivio.model.CheckUpload
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.CommentItem
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.OnBoardEmpResponseTable
import com.alvivio.model.ScoreItem
import com.alvivio.model.SummaryCheckList
import com.alvivio.model.SummaryQuestion
import com.alvivio.model.SyncItemsResponse
import com.alvivio.model.Ticket
import com.alvivio.ui.login.PlaystoreUpdateActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.File
import java.io.FileOutputStream
import java.lang.annotation.Annotation
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread
import org.json.JSONArray

import retrofit2.adapter.rxjava.HttpException

import rx.functions.Action1

import com.alvivio.model.ChecklistResponse

class SyncData(var context: Context) {


    /**
     * Token sent with QR photo uploads and QR checklist saves. It starts empty and this class
     * never assigns it, unlike the other chains, which read "auth_token" from preferences.
     */
    var authToken = ""
    /**
     * True from the moment a checklist is parsed until its save succeeds or a photo of it cannot
     * be sent.
     */
    var checklistSumbited=false
    /**
     * Position in checklistUnSubmitedData of the QR checklist being sent. It moves forward only
     * after a successful save or when a photo cannot be sent.
     */
    var checklistIndex=0
    /**
     * Set by the first non-empty attendance batch. refreshDatabase shows the completion toast and
     * clears it only when it is set, so an attendance run that found nothing ends without a
     * reload.
     */
    var syncStarted = false
    /**
     * QR checklist rows to send. Each row's checklistAnswer is JSON, and it is rewritten with the
     * uploaded photo URLs just before the row is saved.
     */
    var  checklistUnSubmitedData: List<ChecklistResponseTable> ?=null
    /**
     * Parsed answers of the current QR checklist. Photo upload callbacks write the server URL and
     * the uploaded mark into it by question index.
     */
    var checklistUnsubmitedQuestions: SummaryCheckList?=null
    /**
     * Audit checklist rows to send, walked by auditChecklistIndex in the same way as the QR rows.
     */
    var auditUnsubmitedDataList: List<ChecklistResponseTable> ?=null
    /**
     * Acts as a lock for the QR walk: it is false while one photo upload is in flight, so later
     * questions wait instead of starting parallel uploads.
     */
    private var ischecklistImageUploaded=true
    /**
     * Same lock for audit photo uploads. It is reset to true on a successful upload or when an
     * audit is skipped.
     */
    var isAuditImageUploaded=true
    /**
     * Holds the current audit so that a second call to submitUnSyncedAuditList does not parse it
     * again while its photos are uploading.
     */
    var isAuditchecklistSubmited = false
    /**
     * Position in auditUnsubmitedDataList of the audit being sent.
     */
    var auditChecklistIndex = 0
    var alertDialog: AlertDialog?=null
    /**
     * Token used for audit checklist saves. It starts empty and this class never assigns it; audit
     * photo uploads read the preference token instead.
     */
    var auditRefreshToken = ""
    /**
     * Parsed answers of the current audit. Upload callbacks store server URLs in it, and it is
     * serialized back into the row before the save.
     */
    var auditUnsubmitedChecklist: AuditQuestionSubmitrequest?=null
    var auditChecklistName=""

    // State for syncing offline onboarded employees
    var onboardingList: List<OnBoardEmpResponseTable> = ArrayList()
    /**
     * Employee being sent. Upload callbacks replace its local image paths with server URLs through
     * setImagePath, and then the whole object is posted.
     */
    var onBoardingEmployee : EmployeeOnboardingDetails = EmployeeOnboardingDetails()
    /**
     * Position in onboardingList of the employee being sent. It moves forward only on a successful
     * save or when an image cannot be read.
     */
    var employeeIndex = 0
    /**
     * Stops syncOfflineOnBoardingData from parsing the same employee again while its images are
     * still uploading.
     */
    var onBoardEmployeeSubmited = false
    /**
     * Lock for employee image uploads: it is false while one upload is in flight.
     */
    var isEmpImageUploaded = true

    /**
     * Asks the server for the attendance batch size and starts the batched push with it. Only a
     * successful response starts the push, so nothing is sent on failure.
     */
    fun getNumberOfItemsFromServer() {

        val refreshDbauthToken = SharedPreferenceUtils.readString(context, "auth_token")
        val userId: String = SharedPreferenceUtils.readString(context, "user_id")
        val hashmap = LinkedHashMap<String, String>()
        hashmap.put("","")

        val nonce = SilaUtils.createNonce()

        // The signature comes from the nonce, the token with its lowercase "bearer " prefix
        // removed (replace is case-sensitive), and the parameter map.
        val hexSignature = SilaUtils.getSha1Key(nonce, refreshDbauthToken.replace("bearer ", ""), hashmap)

        // userId.toInt() throws if the stored user id is empty or not a number, before any request
        // is made.
        ApiManager.getNumberOfItemsForSync(refreshDbauthToken, nonce, hexSignature, userId.toInt()).subscribe({
            if (it.isSuccessful) {
                // The data field of SyncItemsResponse is passed on as the row count for each
                // database batch.
                getDataFromDbSendServer((it.body() as SyncItemsResponse).data)
            } else {
                // When parseError returns null, nothing further happens and syncing_process keeps
                // its value.
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    OnSyncError(error)
                }
            }
        }, ErrorHandler(context))
    }

    /**
     * Handles a parsed API error for every chain. A non-empty message with status 403 sends the
     * user to PlaystoreUpdateActivity. An empty message clears syncing_process. A non-empty
     * message with any other status does nothing here.
     */
    fun OnSyncError(error: APIError) {

        if (!TextUtils.isEmpty(error.message())){

            if (error.status() == 403) {
                val intent =
                    Intent(context, PlaystoreUpdateActivity::class.java)
                // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK
                // removes the current task stack so the user cannot go back into the app.
                intent.flags =
                    (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }else{
            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
        }

    }

    private fun navigatetoPlaystore() {
        val packageName = "com.alvivio"
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        }
    }

    /**
     * Runs on a background thread through doAsync. It loads up to the given number of unsynced
     * attendance rows for the stored site, posts them, and calls itself again after each accepted
     * batch.
     */
    private fun getDataFromDbSendServer(number: Int) {

        doAsync {
            val refreshDbauthToken = SharedPreferenceUtils.readString(context, "auth_token")
            val userId: String = SharedPreferenceUtils.readString(context, "user_id")
            val siteId = SharedPreferenceUtils.readString(context, "site_id")
            // A new DbManager is built for each call; this method opens no shared database
            // instance.
            val employeesList = DbManager(context).loadEmployeeAttendanceFromDbToSync(number, siteId)
            SilaUtils.logMessage("employees list from db:::::" + employeesList)
            // A non-empty list is sent. An empty list ends the loop and triggers the employee
            // reload only when this run actually sent something.
            if (employeesList.isNotEmpty()) {
                if (!syncStarted) {
                    uiThread {
                        SilaUtils.logMessage("server sync started")
                    }
                    // Set on the worker thread and read later on the UI thread in refreshDatabase.
                    syncStarted = true
                }
                val gson = GsonBuilder().create()
                // The list goes through Gson to a JSON string and then into a JSONArray. The raw
                // array text is sent, and the URL-encoded form is what gets signed: for example
                // [{"a":1}] is signed as %5B%7B%22a%22%3A1%7D%5D.
                val employeeList = gson.toJson(employeesList, object : TypeToken<List<Any>>() {}.type)
                val jsonArray = JSONArray(employeeList)
                val hashMap = LinkedHashMap<String, String>()
                hashMap.put("data", URLEncoder.encode(jsonArray.toString(), "UTF-8"))

                val nonce = SilaUtils.createNonce()

                val generateSignature = SilaUtils.getSha1Key(nonce, refreshDbauthToken.replace("bearer ", ""), hashMap)
                ApiManager.saveAttendanceOffline(
                    refreshDbauthToken,
                    jsonArray.toString(),
                    nonce,
                    generateSignature,
                    userId.toInt(),
                    siteId.toInt()
                ).subscribe({
                    if (it.isSuccessful) {
                        SilaUtils.logMessage("server response" + it.body()!!.data)
                        // body()!! throws if a successful response has no body. Only entries whose
                        // status is 1001 are marked synced, matched by employee_site_id and date.
                        val synced = it.body()!!.data.filter { it.status == 1001 }
                        synced.forEach { DbManager(context).updateAttendanceSyncStatus(it.employee_site_id,it.date) }
                        // Calls itself with the same batch size until the DB query comes back
                        // empty. Only records that the server reports with status 1001 get their
                        // sync status updated; a batch the server took none of ends the run, and
                        // its records wait for the next sync.
                        if (synced.isNotEmpty()) getDataFromDbSendServer(number)
                        else SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    } else {

                        // On an error response the loop stops. Unsent rows stay unsynced and are
                        // picked up by a later run.
                        val parseError = ErrorUtils.parseError(it)
                        parseError?.let { error ->
                            OnSyncError(error)
                        }
                    }

                }, ErrorHandler(context))
            } else {
                if (syncStarted) {
                    uiThread {
                        SilaUtils.logMessage("server sync stopped")
                    }
                    // Passes false, so no "started" toast is shown when the reload follows an
                    // attendance push.
                    refreshDatabase(siteId, false)
                }
            }
        }
    }

    /**
     * Reloads page 1 of the site's employee list and replaces the local employees table with it.
     * When refreshDb is true it also shows a start toast. It may be called from a worker thread,
     * so UI work is posted to the main thread.
     */
    fun refreshDatabase(siteId:String, refreshDb: Boolean) {
        if(refreshDb){
            context.runOnUiThread {
                Toast.makeText(
                    context,
                    "Server data syncing started",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        // The employees table is emptied only when a successful response brings the rows back,
        // and only page 1 is requested.
        val map = LinkedHashMap<String, String>()
        map.put("id", siteId)
        // The signature covers the URL-encoded date, while the request itself gets the plain date
        // string.
        map.put("date", URLEncoder.encode(SilaUtils.getDateAndTimeFormatForServer(), "UTF-8"))
        map.put("page", "1")
        val refreshDbauthToken = SharedPreferenceUtils.readString(context, "auth_token")
        val userId: String = SharedPreferenceUtils.readString(context, "user_id")
        val nonce = SilaUtils.createNonce()
        val signature = SilaUtils.getSha1Key(nonce, refreshDbauthToken.replace("bearer ", ""), map)
        ApiManager.loadSiteEmployeesList(
            refreshDbauthToken,
            siteId.toInt(),
            SilaUtils.getDateAndTimeFormatForServer(),
            1,
            nonce,
            signature, userId.toInt()
        ).subscribe({
            if (it.isSuccessful) {
                // The Authorization header and body data are read with !!, so a success response
                // without them throws before the table is cleared.
                val authToken = it.headers().get("Authorization")!!
                SharedPreferenceUtils.writeString(context, "auth_token", authToken)
                val employees = it.body()?.data!!
                // Rows are cleared and then saved one at a time, each through a new DbManager.
                DbManager(context).clearEmployeesTable()
                for (employee in employees.data) {
                    DbManager(context).saveSiteEmployeesList(employee)
                }
                context.runOnUiThread {
                    if (syncStarted) {
                        syncStarted = false
                        // Handler() binds to the looper of the current thread, which is the main
                        // thread inside runOnUiThread. The toast appears 2000 ms later, but
                        // syncing_process is cleared at once.
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                context.runOnUiThread {
                                    Toast.makeText(
                                        context,
                                        "Server data sync completed",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }, 2000)
                        SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    }
                }

            } else {

                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    if (error.status() == 501) {
                        Toast.makeText(context, error.message(), Toast.LENGTH_LONG).show()
                    } else if (error.status() == 401) {
                        SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                        Toast.makeText(context, "Token Expired. Please login again.", Toast.LENGTH_LONG).show()
                    } else if (error.status() == 403) {
                        OnSyncError(error)
                    } else {
                        Toast.makeText(context, error.message(), Toast.LENGTH_LONG).show()
                    }
                }
            }

        }, ErrorHandler(context))
    }

    /**
     * Shared onError handler for the sync requests. It shows a toast, and clears syncing_process
     * only when endsSync is true, for a request whose failure ends its sync.
     */
    private class ErrorHandler(val context: Context, val endsSync: Boolean = false) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            if (endsSync) SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
            // Network failures are checked first. SocketTimeoutException is an
            // InterruptedIOException, not a SocketException, so it reaches its own branch. Any
            // other throwable type shows nothing.
            if (isNetworkError(throwable)) {
                showMessage(context.getString(R.string.internet_connection_unavailable))
            } else if (throwable is HttpException) {
                // Decodes the HTTP error body as ApiBaseResponse through the shared Retrofit
                // converter. retrofitObj!! and response()!! throw if either is missing.
                val baseResponse = ApiManager.retrofitObj!!.responseBodyConverter<ApiBaseResponse>(ApiBaseResponse::class.java, arrayOfNulls(0)).convert(throwable.response()!!.errorBody())
                val error = baseResponse?.message
                if (!TextUtils.isEmpty(error)) {
                    showMessage(error!!)
                }
            } else if (throwable is SocketTimeoutException) {
                showMessage(context.getString(R.string.sever_connection_failure))
            }
        }

        /**
         * ConnectException extends SocketException, so a refused connection is also reported as no
         * internet.
         */
        private fun isNetworkError(throwable: Throwable): Boolean {
            return throwable is SocketException || throwable is UnknownHostException
        }

        /**
         * Empty messages are dropped so that no blank toast appears.
         */
        private fun showMessage(error: String) {
            if (error.isNotEmpty()) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * mustSchedule throws when the job cannot be scheduled, instead of returning a result code.
     */
    fun scheduleJob() {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            dispatcher.mustSchedule(createJob(dispatcher))
        }
    /**
     * FOREVER keeps the job across reboots. setReplaceCurrent(false) keeps an existing job with
     * the same tag instead of replacing it. The trigger window is 345600 to 345700 seconds, so the
     * run may start at any point within those 100 seconds.
     */
    private fun createJob(dispatcher: FirebaseJobDispatcher): Job {
            return dispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(ScheduledFirebaseJobService::class.java)
                .setTag("sync_status_notification")
                .setReplaceCurrent(false)
                .setRecurring(true)
                // Runs roughly every four days
                .setTrigger(Trigger.executionWindow(345600, 345700))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build()
        }
    /**
     * cancelAll removes every job scheduled through this driver, not only the one tagged for sync
     * status.
     */
    fun cancelJob(){
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            dispatcher.cancelAll()
            dispatcher.cancel("sync_status_notification")
        }

    // Offline submission of comments, ticket views, tickets and checklists
    fun syncAllUnSubmitedComments() {
        // Sets syncing_process before the work starts, then runs UnsyncedCommentsLoader on a
        // background thread with the database, this instance and the current token.
        Toast.makeText(context, "syncing comments", Toast.LENGTH_LONG).show()
        SharedPreferenceUtils.writeBoolean(context,"syncing_process",true)
        val db= DbManager(context)
        val refreshToken = SharedPreferenceUtils.readString(context, "auth_token")
        doAsync(UnsyncedCommentsLoader(db, this, refreshToken))
    }

    /**
     * Starts a ticket-view sync run; SyncAllViewTicketStatusOfflineTask gets the database, this
     * instance and the token.
     */
    fun syncAllViewTicketStatusOffline() {
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val db= DbManager(context)
        val refreshToken = SharedPreferenceUtils.readString(context, "auth_token")
        doAsync(SyncAllViewTicketStatusOfflineTask(db, this, refreshToken))
    }

    /**
     * Starts a ticket sync run through UnsyncedTicketsLoader on a background thread.
     */
    fun syncAllUnSubmitedTickets() {
        Toast.makeText(context, "syncing site Tickets", Toast.LENGTH_LONG).show()
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val db= DbManager(context)
        val refreshToken = SharedPreferenceUtils.readString(context, "auth_token")
        doAsync(UnsyncedTicketsLoader(db, this, refreshToken))

    }


    /**
     * Fetches one ticket by id. On success it sets the local offline view status of that ticket to
     * 2, using the id returned by the server. Only the call marked isLast ends the run; its
     * ErrorHandler also clears syncing_process on a transport failure.
     */
    fun pushUnSyncedViewTicketStatus(id: Int, refreshDbauthToken: String, isLast: Boolean) {

        val db= DbManager(context)

        ApiManager.getTicketDetailsById(id,refreshDbauthToken).subscribe({
            if(it.isSuccessful){
                val ticket = it.body()?.data

                // ticketId!! throws if a successful response has no ticket data.
                val ticketId = ticket?.id
                db.updateOfflineTicketViewStatus(
                    2,
                    ticketId!!
                )
                if (isLast){
                    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    Toast.makeText(context,"Sync Completed For Ticket View Data", Toast.LENGTH_LONG).show()
                }
            }
            else{
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                    OnSyncError(error)
                }
                if (isLast){
                    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                }
            }
        }, ErrorHandler(context, isLast))

    }

    /**
     * Posts one stored comment to its ticket. The ticket id, status and comment are required: a
     * null in any of them throws before the request. On success the local comment row is deleted
     * on a worker thread.
     */
    fun pushUnSyncedCommentList(
        refreshDbauthToken: String,
        commentItem: CommentItem,
        isLast: Boolean
    ) {
        val db= DbManager(context)
        val userId: String = SharedPreferenceUtils.readString(context, "user_id")
        ApiManager.saveCommentToTicket(
            commentItem.ticketId!!,
            commentItem.ticketStatus!!,
            commentItem.comment!!,
            refreshDbauthToken,
            userId.toInt()
        ).subscribe({
            if(it.isSuccessful){
                doAsync { db.deleteTicketComment(commentItem.id!!) }
                // The last comment also ends the run and reloads the offline tickets table.
                if (isLast){
                    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    Toast.makeText(context,"Sync Completed For Tickets Data", Toast.LENGTH_LONG).show()
                    refereshTicketsTable()
                }
            }
            else{
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                    OnSyncError(error)
                }
                if (isLast){
                    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                }
            }
        }, ErrorHandler(context, isLast))

    }

    /**
     * Builds the ticket form from the stored ticket and posts it with the file at file_path. Every
     * field except issue and sub_location_id is read with !!, so a missing one throws before the
     * request.
     */
    fun pushUnSyncedTicketList(refreshDbauthToken: String, ticket: Ticket, isLast: Boolean) {
        val map = HashMap<String, Any>();
        val db= DbManager(context)
        map.put("issue", ticket.issue.toString())

        map.put("user_id", ticket.user_id!!)


            map.put("priority", ticket.priority!!)


            map.put("site_id", ticket.site_id!!)


            // sub_location_id is sent only when it is present and not 0.
            if (ticket.sub_location_id != null && ticket.sub_location_id!=0){
                map.put("sub_location_id", ticket.sub_location_id!!)
            }


            map.put("ticket_type", ticket.ticket_type!!)


            map.put("created_by", ticket.created_by!!)


            map.put("end_date", ticket.endDate!!)


            ApiManager.saveTicketDetails(
                refreshDbauthToken,
                map,
                ticket.file_path!!
            ).subscribe({
                if(it.isSuccessful){
                    // The local deletion and the end-of-run step happen only when the response
                    // carries an Authorization header, whose value replaces the stored token.
                    if(it.headers().get("Authorization")!=null) {
                        val authToken = it.headers().get("Authorization")!!
                        SharedPreferenceUtils.writeString(context, "auth_token", authToken)
                        doAsync { db.deleteTicket(ticket) }
                        if (isLast){
                            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                            Toast.makeText(context,"Sync Completed For Tickets Data", Toast.LENGTH_LONG).show()
                            refereshTicketsTable()
                        }
                    }

                }
                else{
                    val parseError = ErrorUtils.parseError(it)
                    parseError?.let { error ->
                        Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                        OnSyncError(error)
                    }
                    if (isLast){
                        SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    }
                }
            }, ErrorHandler(context, isLast))


    }

    /**
     * Starts the QR checklist run. SyncAllUnsubmittedChecklistTask runs on a background thread
     * with the database, this instance and the token.
     */
    fun  syncAllUnsubmittedChecklist() {
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val db= DbManager(context)
        val refreshToken = SharedPreferenceUtils.readString(context, "auth_token")
        doAsync(SyncAllUnsubmittedChecklistTask(db, this, refreshToken))
    }

    fun submitChecklistImagesList() {

        // An index past the end means every unsubmitted checklist has been handled, and the run
        // ends. The !! throws if the list was never loaded. checklistSumbited blocks a second
        // parse while the current checklist is still uploading. It is cleared, and the index
        // advanced, after a successful save or when a photo of the checklist cannot be sent.
        if(checklistIndex in checklistUnSubmitedData?.indices!!){
            if(!checklistSumbited){
                val gson = Gson()
                checklistSumbited = true
                checklistUnsubmitedQuestions = gson.fromJson(checklistUnSubmitedData?.get(
                        checklistIndex
                    )
                        ?.checklistAnswer, SummaryCheckList::class.java
                )
                // A question kept without a photo has nothing to upload.
                checklistUnsubmitedQuestions?.question_and_answers?.forEach { if (it.capture_image.isNullOrEmpty()) it.isUploaded = true }
                // Starts the photo walk for the checklist just parsed. Photo callbacks and the
                // save drive everything after this.
                submitQrCodeImages()
            }
        }
        else{
            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
            Toast.makeText(context,"Sync Completed For QR Checklist Data", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs once per step. Each pass visits every question; it starts an upload for the first
     * question not yet uploaded while no upload is in flight, or saves the checklist once the last
     * question is reached with everything uploaded. Example with questions q0 (no photo), q1 and
     * q2: the first pass uploads q1; its callback runs a pass that uploads q2; the next pass
     * reaches q2 as the last index, finds all uploaded, and saves. An empty question list starts
     * neither an upload nor a save.
     */
    fun submitQrCodeImages() {
        try{
            checklistUnsubmitedQuestions?.question_and_answers?.forEachIndexed { index, questions ->

                if (!questions.isUploaded) {
                    if (checklistUnsubmitedQuestions != null) {
                        // Question 0 starts its upload without checking the lock.
                        if (index == 0 && checklistUnsubmitedQuestions!=null) {
                            ischecklistImageUploaded = false
                            submitQrImages(
                                authToken,
                                questions,
                                checklistUnsubmitedQuestions!!.site_id,
                                index,
                                checklistUnsubmitedQuestions!!.checklist_id
                            )
                        } else if (ischecklistImageUploaded && checklistUnsubmitedQuestions!=null ) {
                            ischecklistImageUploaded = false
                            submitQrImages(
                                authToken,
                                questions,
                                checklistUnsubmitedQuestions!!.site_id,
                                index,
                                checklistUnsubmitedQuestions!!.checklist_id
                            )
                        }
                    }
                } else if (index == (checklistUnsubmitedQuestions!!.question_and_answers.size - 1) && getAllImagesUploaded() && ischecklistImageUploaded) {
                    // The row in the list is updated in place, so the uploaded URLs go into the
                    // same object that is sent.
                    val checkListModel = checklistUnSubmitedData?.get(
                        checklistIndex
                    )
                    val gson = Gson()
                    val input = gson.toJson(checklistUnsubmitedQuestions)
                    checkListModel?.checklistAnswer = input
                    checkListModel?.let {
                        pushUnsyncedQrChecklist(
                            authToken,
                            it,index== checklistUnsubmitedQuestions!!.question_and_answers.size - 1
                        )
                    }
                } else if (index == (checklistUnsubmitedQuestions!!.question_and_answers.size - 1) && ischecklistImageUploaded && !questions.isUploaded) {
                    ischecklistImageUploaded = false
                    submitQrImages(
                        authToken,
                        questions,
                        checklistUnsubmitedQuestions!!.site_id,
                        index,
                        checklistUnsubmitedQuestions!!.checklist_id
                    )
                }

            }


        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * A null list counts as all uploaded, and all() on an empty list is true.
     */
    private fun getAllImagesUploaded(): Boolean {
        return checklistUnsubmitedQuestions?.question_and_answers?.all {
            it.isUploaded
        } ?: true
    }

    /**
     * Copies the photo from its content URI into the cache and sends it as the multipart part
     * "asset" for the checklist and site. If the copy returns null, building the request body
     * throws, and the catch below handles it.
     */
    private fun submitQrImages(
        authToken: String,
        questions: SummaryQuestion,
        siteId: Int,
        index: Int,
        checklistId: Int
    ) {
        try{
            val capturedPath = Uri.parse(questions.capture_image)
            val capture_image = storeImageInCache(capturedPath, context)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), capture_image)
            val body = MultipartBody.Part.createFormData("asset",  capture_image?.name, requestBody)
            if (questions.capture_image.length > 0){
                ApiManager.uploadQrcodeImages(authToken,body,checklistId, siteId).subscribe({
                    if (it.isSuccessful){
                        ischecklistImageUploaded = true
                        // The server URL replaces the local path, so the saved checklist refers to
                        // the uploaded file.
                        checklistUnsubmitedQuestions!!.question_and_answers.get(index).capture_image = it.body()?.url.toString()
                        checklistUnsubmitedQuestions!!.question_and_answers.get(index).isUploaded = true
                        submitQrCodeImages()
                    }else{
                        // An error response ends the run and leaves the lock false, so this
                        // checklist makes no further progress.
                        SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                        val parseError = ErrorUtils.parseError(it)
                        parseError?.let { error ->
                            Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                            OnSyncError(error)
                        }
                    }
                }, ErrorHandler(context, true))
            }
        }catch(ex: Exception){
            // No request could be made, for example for a photo no longer on the device. The
            // checklist waits for the next sync, and once this pass is over the run goes on with
            // the next checklist.
            ex.printStackTrace()
            Toast.makeText(context, "Captured image not found. A QR checklist stays unsynced.", Toast.LENGTH_LONG).show()
            // Posting to the main looper lets the current pass finish before the walk moves to the
            // next checklist; resetting the lock lets that checklist's uploads start.
            Handler(Looper.getMainLooper()).post {
                ischecklistImageUploaded = true
                checklistSumbited = false
                checklistIndex++
                submitChecklistImagesList()
            }
        }
    }
    /**
     * Copies the content at the URI into cacheDir/employee under the display name from
     * getFileNameFromUri, using a 1024-byte buffer. A file already there with that name is
     * overwritten. Any exception returns null. If the resolver gives no stream, nothing is read
     * and an empty file is returned, not null.
     */
    private fun storeImageInCache(source: Uri, context: Context): File? {
        try {
            val inputStream = context.contentResolver.openInputStream(source)
            val cachePath = File(context.cacheDir, "employee")
            if (!cachePath.exists()) {
                cachePath.mkdirs()
            }
            val destFile = File(cachePath.absolutePath + "/" + getFileNameFromUri(
                source,
                context
            ))
            if (!destFile.exists()) {
                destFile.createNewFile()
            }
            val outputStream = FileOutputStream(destFile)
            val buf = ByteArray(1024)
            var len = inputStream?.read(buf) ?: 0
            while (len > 0) {
                outputStream.write(buf, 0, len)
                len = inputStream?.read(buf) ?: 0
            }
            outputStream.close()
            inputStream?.close()
            return destFile
        } catch (ex1: Exception) {
            ex1.printStackTrace()
            return null
        }
    }
    /**
     * The random UUID name is used only when the query returns no cursor. Otherwise the
     * DISPLAY_NAME column is read; an empty cursor or a missing column makes getString throw, and
     * storeImageInCache turns that into null.
     */
    private fun getFileNameFromUri(uri: Uri, context: Context): String {
        var result = UUID.randomUUID().toString() + ".jpg"
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            result = cursor.getString(idx)
            cursor.close()
        }
        return result
    }
    /**
     * Sends the checklist's answer JSON as a text/plain body. On success it deletes the stored
     * answer and, on a worker thread, stamps the cached checklist question with the time captured
     * when this request was built, then moves the walk to the next checklist.
     */
    fun pushUnsyncedQrChecklist(
        token: String,
        checklist: ChecklistResponseTable,
        isLast: Boolean
    ) {
        val db= DbManager(context)
        val rawDate =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime())
        val gsonEncode = Gson()
        val requestBody =
            RequestBody.create(MediaType.parse("text/plain"), checklist.checklistAnswer)
        ApiManager.saveChecklistSummary(token, requestBody).subscribe({
            if (it.isSuccessful){
                if (it.headers().get("Authorization")!=null) {
                    val refreshToken = it.headers().get("Authorization")!!
                    SharedPreferenceUtils.writeString(context, "auth_token", refreshToken)
                    doAsync {
                        db.deleteChecklistAnswer(checklist)
                        // The cached checklist JSON is parsed, given a new last_submited value,
                        // and written back under the same id. A missing or unparsable row is
                        // skipped through the null check.
                        val checklistFromDb = db.getChecklistFromDb(checklist.id)
                        val checklistResponse = gsonEncode.fromJson(
                            checklistFromDb?.checklistQuestion, ChecklistResponse::class.java
                        )
                        checklistResponse?.let { response ->
                            response.last_submited = rawDate
                            val checklistString = gsonEncode.toJson(response)
                            db.updateCheckListQuestion(ChecklistResponseTable(response.id, checklistString))
                        }
                    }
                    if (isLast){
                        // The chain moves to the next checklist here, after a successful save,
                        // or when a photo cannot be sent. On an error response the index stays
                        // put and checklistSumbited stays true, so nothing further is sent in
                        // this run.
                        checklistIndex++
                        checklistSumbited = false
                        submitChecklistImagesList()
                    }else{
                        checklistIndex++
                        checklistSumbited = false
                        submitChecklistImagesList()
                    }
                }
            }
            else{
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                    OnSyncError(error)
                }
if (isLast){
    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
}
                // Runs QrChecklistPushTask on a background thread with the row, this instance and
                // the parsed error, which may be null.
                doAsync(QrChecklistPushTask(db, checklist, this, parseError))

            }

        }, ErrorHandler(context, isLast))
    }

    /**
     * Sends an audit's answer JSON. On success the row is given syncStatus 2 and stored on a
     * worker thread, and the walk moves to the next audit. On an error response the row is written
     * back unchanged in status, carrying the checklistAnswer that submitAuditCaptureImages filled
     * with uploaded URLs.
     */
    fun pushUnsyncedAuditChecklist(token: String, checklist: ChecklistResponseTable, isLast: Boolean) {
        val db= DbManager(context)
           val requestBody = RequestBody.create(MediaType.parse("text/plain"), checklist.checklistAnswer)
        ApiManager.saveAuditSummary(token, requestBody).subscribe({
            if (it.isSuccessful){
                if (it.headers().get("Authorization")!=null) {
                    val refreshToken = it.headers().get("Authorization")!!
                    SharedPreferenceUtils.writeString(context, "auth_token", refreshToken)
                    doAsync {
                        checklist.syncStatus = 2
                        db.updateAuditCheckListAnswer(
                            checklist
                        )
                    }
                    // Both branches advance the audit index and continue the walk; isLast has no
                    // effect on a successful response.
                    if (isLast){
                        isAuditchecklistSubmited = false
                        auditChecklistIndex++
                        submitUnSyncedAuditList()
                    }else{
                        isAuditchecklistSubmited = false
                        auditChecklistIndex++
                        submitUnSyncedAuditList()
                    }
                }
            }
            else{
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                    OnSyncError(error)
                }
if (isLast){
    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
}
                doAsync { db.updateAuditCheckListAnswer(checklist)}

            }

        }, ErrorHandler(context, isLast))
    }

    /**
     * Loads the unsynced audits through UnsyncedAuditChecklistLoader on a background thread,
     * passing today's date as zero-padded year-month-day, this instance and the token.
     */
    fun syncAllUnsubmittedAuditChecklist() {

        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c.getTime())
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val db= DbManager(context)
        val refreshToken = SharedPreferenceUtils.readString(context, "auth_token")
        doAsync(UnsyncedAuditChecklistLoader(db, formattedDate, this, refreshToken))

    }

    fun submitUnSyncedAuditList() {
        // The same walk as submitChecklistImagesList. An index past the end finishes the run, and
        // isAuditchecklistSubmited holds the current checklist until its save succeeds or a photo
        // of it cannot be sent.
        if (auditChecklistIndex in auditUnsubmitedDataList?.indices!!) {
            if(!isAuditchecklistSubmited){
                val gson = Gson()
                isAuditchecklistSubmited = true
                // Parses the row's answer JSON into the request model that the photo walk updates.
                auditUnsubmitedChecklist = gson.fromJson(
                    auditUnsubmitedDataList!!.get(auditChecklistIndex)
                        .checklistAnswer, AuditQuestionSubmitrequest::class.java
                )
                // A question kept without a photo has nothing to upload.
                auditUnsubmitedChecklist?.question_and_answers?.forEach { if (it.capture_image.isNullOrEmpty()) it.isUploaded = true }
                submitAuditCaptureImages()
            }

        }
        else{
            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
            Toast.makeText(context,"Sync Completed For Audit Checklist Data", Toast.LENGTH_LONG).show()

        }
    }

    /**
     * Same step-by-step walk as submitQrCodeImages, over ScoreItem questions, with the save made
     * with auditRefreshToken. uploadCaptureImages has no catch of its own, so a failed photo copy,
     * or a null site_id or question list, lands in the catch below.
     */
    private fun submitAuditCaptureImages() {

        try{
            auditUnsubmitedChecklist?.question_and_answers?.forEachIndexed{
                    index, questions ->
                if (!questions.isUploaded)
                {
                    if (auditUnsubmitedChecklist != null) {
                        if (index == 0  && auditUnsubmitedChecklist!=null) {
                            isAuditImageUploaded = false
                            uploadCaptureImages(
                                auditUnsubmitedChecklist!!,
                                questions,
                                auditUnsubmitedChecklist!!.site_id!!, context,index
                            )
                        } else if (isAuditImageUploaded && auditUnsubmitedChecklist!=null) {
                            isAuditImageUploaded = false
                            uploadCaptureImages(
                                auditUnsubmitedChecklist!!,
                                questions,
                                auditUnsubmitedChecklist!!.site_id!!, context,index
                            )
                        }
                    }
                }  else if (index == (auditUnsubmitedChecklist!!.question_and_answers!!.size - 1) && getAllAuditImagesUploaded()
                    && isAuditImageUploaded) {

                    val auditRequestModel = auditUnsubmitedDataList?.get(auditChecklistIndex)
                    val gson = Gson()
                    val input = gson.toJson(auditUnsubmitedChecklist)
                    auditRequestModel?.checklistAnswer = input
                    if (auditRequestModel!=null) {
                        pushUnsyncedAuditChecklist(auditRefreshToken,
                            auditRequestModel,index == auditUnsubmitedChecklist!!.question_and_answers!!.size - 1
                        )
                    }
                }
                else if (index == (auditUnsubmitedChecklist!!.question_and_answers!!.size - 1)
                    && isAuditImageUploaded && !questions.isUploaded){
                    uploadCaptureImages(auditUnsubmitedChecklist!!, questions,auditUnsubmitedChecklist!!.site_id!!, context,index)
                }
            }

        }catch (ex: Exception){
            // An upload that could not be made, for a photo no longer on the device, leaves the
            // audit for the next sync; the run goes on with the next audit.
            ex.printStackTrace()
            Toast.makeText(context, "Captured image not found. An audit checklist stays unsynced.", Toast.LENGTH_LONG).show()
            // This skip runs at once inside the catch, not posted, so the next audit's walk starts
            // before the current call returns.
            isAuditImageUploaded = true
            isAuditchecklistSubmited = false
            auditChecklistIndex++
            submitUnSyncedAuditList()
        }
    }

    /**
     * Copies one audit photo to the cache and uploads it to the same endpoint as QR photos, with
     * the audit's checklist_id and the given site. It reads the token from preferences. A null
     * copy makes RequestBody.create throw into the caller's catch.
     */
    private fun uploadCaptureImages(
        checklistResponse: AuditQuestionSubmitrequest,
        question: ScoreItem,
        siteId: Int,
        context: Context,
        index: Int) {

        val refreshDbauthToken = SharedPreferenceUtils.readString(context, "auth_token")
        val capturedPath = Uri.parse(question.capture_image)
        val capture_image = storeImageInCache(capturedPath, context)
        val requestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), capture_image)
        val body =
            MultipartBody.Part.createFormData("asset",  capture_image?.name, requestBody)
        ApiManager.uploadQrcodeImages(
            refreshDbauthToken,
            body,
            checklistResponse.checklist_id!!,
            siteId
        ).subscribe({
            if (it.isSuccessful) {
                isAuditImageUploaded = true

                // The URL and the uploaded mark are written by index into the shared audit model,
                // and then the walk runs again.
                auditUnsubmitedChecklist?.question_and_answers?.get(index)?.capture_image =
                    it.body()?.url.toString()
                auditUnsubmitedChecklist?.question_and_answers?.get(index)?.isUploaded =  true
                submitAuditCaptureImages()
            } else {
                // An error response ends the run and leaves the lock false, so this audit stops
                // here.
                SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                val parseError = ErrorUtils.parseError(it)
                parseError?.let { error ->
                    Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                    OnSyncError(error)
                }
            }
        }, ErrorHandler(context, true))
    }

    /**
     * Same rule as getAllImagesUploaded: a null list or an empty list counts as all uploaded.
     */
    private fun getAllAuditImagesUploaded(): Boolean {
        return auditUnsubmitedChecklist?.question_and_answers?.all { it ->  it.isUploaded }?: true
    }



    /**
     * Requests the offline tickets for the stored site code and hands each response to
     * TicketsRefreshTask on a background thread. A failure is shown by ErrorHandler without
     * changing syncing_process.
     */
    fun refereshTicketsTable() {
        Toast.makeText(context, "syncing Tickets offline", Toast.LENGTH_LONG).show()
        val auth_token = SharedPreferenceUtils.readString(context, "auth_token")
        val siteCode = SharedPreferenceUtils.readString(context, "site_code")
        ApiManager.getOfflineTickets(auth_token, siteCode).subscribe({
            doAsync(TicketsRefreshTask(it, this))
        }, ErrorHandler(context))

    }

    // Offline onboarded employee sync
    fun pushUnSyncedOnBoardingEmployeeList() {
        // The database is read on the calling thread. employeeIndex and onBoardEmployeeSubmited
        // are not reset here, so a new run on the same instance continues from their current
        // values.
        SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
        val db= DbManager(context)
        val data = db.getOfflineSavedOnBoardingEmployess()
        if (!data.isNullOrEmpty()) {
           onboardingList = data
          syncOfflineOnBoardingData();

        } else {
            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
        }
    }
    private fun syncOfflineOnBoardingData() {
        val gson = Gson()
        val size = onboardingList.size;
        // An index outside the list ends the run; with an empty list this happens at once.
        if (employeeIndex >= 0 && employeeIndex <size) {
            if (!onBoardEmployeeSubmited) {
                onBoardEmployeeSubmited = true;
                // Parses the stored JSON of the current employee and starts its image uploads.
                onBoardingEmployee = gson.fromJson(
                    onboardingList[employeeIndex].employeeDetails,
                    EmployeeOnboardingDetails::class.java
                );
                saveOfflineEmployeeImages();
            }
        } else {
            SharedPreferenceUtils.writeBoolean(context, "syncing_process", false);
            Toast.makeText(context,"Sync Completed For Onboarding employess", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Starts the upload of the first pending image while no upload is in flight, or saves the
     * employee once the last item is reached with none pending. Example with images A and B
     * pending: the first pass uploads A, and B waits because the lock is held. A's callback runs a
     * pass that uploads B. B's callback runs a pass in which, at index 1 with nothing pending, the
     * employee is saved. A null or empty image list saves at once.
     */
    private fun saveOfflineEmployeeImages() {
        if (onBoardingEmployee.upload_img_list != null && !onBoardingEmployee.upload_img_list.isNullOrEmpty()) {
            onBoardingEmployee.upload_img_list.forEachIndexed { index, checkUpload ->
                if (!checkUpload.isUploaded && isEmpImageUploaded) {
                    isEmpImageUploaded = false
                    // imageType!! throws if an upload entry has no type. The path comes from the
                    // employee field that matches that type.
                    val capturedPath = Uri.parse(getUploadedPath(checkUpload.imageType!!))
                    val capture_image = storeImageInCache(capturedPath, context)
                    // No part is built when the image could not be copied.
                    val body = capture_image?.let {
                        MultipartBody.Part.createFormData("asset", it.name, RequestBody.create(MediaType.parse("image/jpg"), it))
                    }
                    uploadOfflineImages(body, index);
                } else {

                    // This branch also covers a pending image whose upload waits on the lock; then
                    // the pending list is not empty, and nothing happens.
                    val pendingItems = validateImagesUploaded()
                    if (pendingItems.isNullOrEmpty() && isEmpImageUploaded &&
                        index == onBoardingEmployee.upload_img_list.size - 1) {
                        SaveEmployeeDetails(context);
                    }

                }
            };
        } else {
            SaveEmployeeDetails(context)
        }
    }
    /**
     * Posts the whole employee, whose image fields now hold server URLs. Failure by transport or
     * error response clears syncing_process.
     */
    private fun SaveEmployeeDetails(context: Context) {
        val refreshDbauthToken = SharedPreferenceUtils.readString(context, "auth_token")
        ApiManager
            .saveEmployeeOnBoardingDetails(refreshDbauthToken, onBoardingEmployee)
            .subscribe({
                if (it.isSuccessful) {
                    // Only a successful save marks the row synced. It moves on to the next
                    // employee, as a photo that cannot be read does. An error response leaves
                    // employeeIndex and onBoardEmployeeSubmited unchanged.
                    onBoardEmployeeSubmited = false;
                    DbManager(context).changeSyncStatusForEmployeee(onboardingList[employeeIndex].id);
                    employeeIndex++;
                    syncOfflineOnBoardingData();
                } else {
                    SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                    val parseError = ErrorUtils.parseError(it)
                    parseError?.let { error ->
                        Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                        OnSyncError(error)
                    }
                }

            }, ErrorHandler(context, true))
    }
    /**
     * Returns the images not yet uploaded, or null when the employee has no image list; the caller
     * treats null like an empty list.
     */
    private fun validateImagesUploaded(): List<CheckUpload>? {
        val uploadImgList  = onBoardingEmployee.upload_img_list?.filter {
            it.isUploaded==false
        }
        return uploadImgList
    }
    /**
     * Maps an image type to the employee field that holds its local path.
     */
    private fun getUploadedPath(type: Int): String {
        return when (type) {
            1 -> onBoardingEmployee.passbook_cheque// bank
            2 -> onBoardingEmployee.aadhar_img// aadhaar_front
            3 -> onBoardingEmployee.pan_img// pan
            4 ->onBoardingEmployee.emp_photos// user
            5 -> onBoardingEmployee.induction_form_img// doc
            6 -> onBoardingEmployee.signature// sign

            else -> ""
        }
    }
    /**
     * Mirror of getUploadedPath with the same type numbers: it puts the server URL into the
     * matching field. Any other type leaves the employee unchanged.
     */
    private fun setImagePath(url: String, type: Int) {
        when (type) {
            1 -> onBoardingEmployee.passbook_cheque = url
            2 ->  onBoardingEmployee.aadhar_img= url
            3 ->   onBoardingEmployee.pan_img= url
            4 -> onBoardingEmployee.emp_photos = url
            5 ->    onBoardingEmployee.induction_form_img= url
            6 ->   onBoardingEmployee.signature= url

        }
    }
    /**
     * Uploads one employee image. On success it marks the entry uploaded, stores the returned URL
     * in the field for the entry's type, and runs the image walk again. A null part means the
     * image could not be copied.
     */
    private fun uploadOfflineImages(image: MultipartBody.Part?, index: Int) {
        val auth_token = SharedPreferenceUtils.readString(context, "auth_token")
        if (image != null) {
            ApiManager.uploadImage(auth_token, image)
                .subscribe({
                    if (it.isSuccessful) {
                        isEmpImageUploaded = true;
                        if (!onBoardingEmployee.upload_img_list.isNullOrEmpty()) {
                            // The entry is found again by index in the current upload list, which
                            // is the list the walk was iterating when this upload started.
                            onBoardingEmployee.upload_img_list.get(index).isUploaded = true;
                            val url = it.body()?.url.toString();
                            val type = onBoardingEmployee.upload_img_list.get(index).imageType!!
                            setImagePath(url, type);
                            saveOfflineEmployeeImages();
                        }
                    } else {
                        SharedPreferenceUtils.writeBoolean(context, "syncing_process", false)
                        val parseError = ErrorUtils.parseError(it)
                        parseError?.let { error ->
                            Toast.makeText(context, parseError.message(), Toast.LENGTH_LONG).show()
                            OnSyncError(error)
                        }
                    }
                }, ErrorHandler(context, true))
        } else {
            // The image could not be read: the employee waits for the next sync, and once this
            // pass is over the run goes on with the next employee.
            Toast.makeText(context, "Captured image not found. An onboarded employee stays unsynced.", Toast.LENGTH_LONG).show()
            // Posting lets the current image pass finish before the next employee is parsed; the
            // lock and the in-progress flag are reset so that employee can start its own uploads.
            Handler(Looper.getMainLooper()).post {
                isEmpImageUploaded = true
                onBoardEmployeeSubmited = false
                employeeIndex++
                syncOfflineOnBoardingData()
            }
        }
    }

}
