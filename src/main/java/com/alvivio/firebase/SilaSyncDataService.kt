/*
 * Runs background sync jobs that refresh offline data from the API: onHandleWork reads the type
 * extra and calls one of five routines, and an absent or unknown type does nothing. Each routine
 * reads the auth token from shared preferences, calls ApiManager and subscribes with a success
 * handler and GeneralErrorHandler. On a successful response, the matching DbManager table is
 * cleared and refilled, mostly with rows whose checklistQuestion holds a record serialized by
 * Gson. The assign-users list goes to a JSON file instead. MyFirebaseMessagingService queues this
 * work through enqueueWorker.
 */
package com.alvivio.firebase

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.ui.site_home.SiteHomeContract
import com.alvivio.ui.site_home.SiteHomePresenter
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

class SilaSyncDataService : JobIntentService() {

    var mPresenter: SiteHomeContract.Presenter = SiteHomePresenter()

    override fun onHandleWork(intent: Intent) {

        if (intent.hasExtra("type")) {
            when (intent.getStringExtra("type")) {
                "TICKETS" -> {
                    loadSiteTickets()
                }
                "QRCODE" -> {
                    syncQrCodeData()
                }
                "AUDIT" -> {
                    syncAuditData()
                }
                "USERS" -> {
                    loadSiteAssignUsers()
                }
                "AUDITUSERS" -> {
                    syncAuditUsers()
                }
            }
        }

    }

    /**
     * enqueueWork is static, so the instance calling this only carries the call; every request
     * uses job id 1 and joins the same queue, where jobs run one after another. A null context or
     * intent is skipped silently, and enqueue failures are printed.
     */
    fun enqueueWorker(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            try {
                enqueueWork(context, SilaSyncDataService::class.java, 1, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun syncAuditData() {
        val auth_token = SharedPreferenceUtils.readString(this, "auth_token")
        // Only a successful response with a body is saved; an unsuccessful one is ignored and
        // errors go to GeneralErrorHandler, so either way the stored audits stay as they were.
        ApiManager.getAuditOfflineChecklist(auth_token, 2).subscribe({ checklists ->
            if (checklists.isSuccessful) {
                checklists.body()?.let { response ->
                    saveAuditOfflineChecklist(response)
                }
            }
        }, GeneralErrorHandler())
    }

    private fun saveAuditOfflineChecklist(response: AuditOfflineBaseResponse) {
        val gson = Gson()
        val dbManager = DbManager(this)
        // Clearing first means the table holds exactly the latest response; an empty data list
        // leaves it empty.
        dbManager.deleteUserAuditsTable()
        for (checklist in response.data) {
            val checklistResponseTable = ChecklistResponseTable()
            checklistResponseTable.id = checklist.id
            checklistResponseTable.siteCode = checklist.site_code
            checklistResponseTable.checklistQuestion = gson.toJson(checklist)
            dbManager.saveAuditCheckListQuestion(checklistResponseTable)
        }
    }

    private fun loadSiteTickets() {
        val authToken = SharedPreferenceUtils.readString(this, "auth_token")
        val hashMap: HashMap<String, String?> = HashMap()
        val site_code = SharedPreferenceUtils.readString(this, "site_code")
        hashMap["site_code"] = site_code
        ApiManager.getOfflineTickets(authToken, site_code).subscribe({ tickets ->
            if (tickets.isSuccessful) {
                // The table is cleared on any successful response before the body is checked, so a
                // response with no body or data leaves it empty.
                DbManager(this).deleteUserTicketsTable()
                tickets.body()?.data?.let {
                    for (ticket in it) {
                        // Tickets that are not in status 1 get view status 2
                        if (ticket.status != 1) {
                            ticket.view_status = 2
                        }
                        // Each save opens its own DbManager.
                        DbManager(this).saveTickets(ticket)
                        if (!ticket.comment.isNullOrEmpty()) {
                            for (comment in ticket.comment!!) {
                                // A ticket with comments must have a non-null id, or !! throws; a
                                // null status is stored as null.
                                DbManager(this).saveCommentforTicket(comment, ticket.id!!, ticket.status)
                            }
                        }
                    }
                }
            }
        }, GeneralErrorHandler())

    }

    private fun syncAuditUsers() {
        val authToken = SharedPreferenceUtils.readString(this, "auth_token")
        // toInt throws NumberFormatException unless user_id holds a whole number.
        val userId = SharedPreferenceUtils.readString(this, "user_id").toInt()

        val param = LinkedHashMap<String, String>()
        param["page"] = "1"
        param["user_id"] = userId.toString()
        param["items"] = "0"

        val nonce: String = SilaUtils.createNonce()
        // The signature covers the nonce, the token without its "bearer " prefix (so "bearer abc"
        // becomes "abc") and the params in insertion order, which LinkedHashMap keeps as page,
        // user_id, items.
        val signature: String = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), param)
        ApiManager.getSiteByUser(authToken, nonce, signature, 1, 30, userId).subscribe({ sites ->
            if (sites.isSuccessful){
                sites.body()?.let {
                    saveOfflineSites(it)
                }
            }
        }, GeneralErrorHandler())
    }

    private fun saveOfflineSites(response: SiteByUserResponse){
        val gson = Gson()
        val dbManager = DbManager(this)
        // The table is cleared before the checks below, so a non-200 status or the
        // unassigned-location message leaves it empty.
        dbManager.deleteAuditUserTable()

        // data is compared through its toString form, which must match the literal exactly for the
        // save to be skipped.
        if (response.status_code == 200 && !response.data.toString()
                .contentEquals("{message=Location has not Assigned to User Groups}")){

            val siteListType = object : TypeToken<java.util.ArrayList<SiteByUser>>() {}.type
            // data arrives untyped, so it is serialized back to JSON and parsed as a list of
            // SiteByUser; a null data yields null here, and the !! below throws.
            val siteByUserArray: List<SiteByUser>? = gson.fromJson(gson.toJson(response.data).toString(), siteListType)

            for (site in siteByUserArray!!) {
                val checklistResponseTable = ChecklistResponseTable()
                // Each site needs a non-null id, or !! throws and the rest of the list is not
                // saved.
                checklistResponseTable.id = site.id!!
                checklistResponseTable.checklistQuestion = gson.toJson(site)
                dbManager.saveUserSites(checklistResponseTable)
            }
        }
    }

    private fun syncQrCodeData() {
        val authToken = SharedPreferenceUtils.readString(this, "auth_token")
        ApiManager.getQrOfflineChecklist(authToken).subscribe({ checklists ->
            if (checklists.isSuccessful) {
                // The body is saved only when the response carries an Authorization header; the
                // header's value itself is not used.
                checklists.headers()["Authorization"]?.let {
                    checklists.body()?.let { response ->
                        saveQrOfflineChecklist(response)
                    }
                }
            }
        }, GeneralErrorHandler())
    }

    private fun saveQrOfflineChecklist(response: QrOfflineBaseResponse) {
        val gson = Gson()
        val dbManager = DbManager(this)
        // Cleared before inserting, so only the latest checklists remain.
        dbManager.deleteUserQrcodeDataTable()
        for (checklist in response.data) {
            val checklistResponseTable = ChecklistResponseTable()
            checklistResponseTable.id = checklist.id
            checklistResponseTable.checklistQuestion = gson.toJson(checklist)
            dbManager.saveCheckListQuestion(checklistResponseTable)
        }
    }

    private fun loadSiteAssignUsers() {

        val authToken = SharedPreferenceUtils.readString(this, "auth_token")

        val param = LinkedHashMap<String, String>()
        val gson = Gson()
        // The role falls back to 0 when none is stored.
        val user_role = SharedPreferenceUtils.readInteger(this, "user_role", 0)

        val site_code = SharedPreferenceUtils.readString(this, "site_code")
        param["role"] = user_role.toString()
        param["site_code"] = site_code

        ApiManager.getOfflineAssignUsersListForTicket(authToken, param).subscribe({ users ->
            if (users.isSuccessful) {
                // total is only logged, and it prints as null when the body or its data is
                // missing.
                val total = users.body()?.data?.size

                Log.i("total", total.toString())
                // The whole body is serialized into UserList.json; !! throws when a successful
                // response has no body.
                JsonFileUtils(this).writeObject(gson.toJson(users.body()!!), "UserList.json")
            }
        }, GeneralErrorHandler())
    }
}
