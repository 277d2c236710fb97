/*
 * Fetches site data for the signed-in user through ApiManager and either hands it straight to the
 * view or stores it for offline use in DbManager tables and JSON files before telling the view.
 * Each request follows the same path: show progress, call the API, save any Authorization header
 * the response carries through the view, then process the body or route the parsed error to
 * GeneralErrorHandler. Stream failures go to the GeneralErrorHandler passed as the second
 * subscribe argument. Bulk saving runs inside Anko doAsync blocks, and view callbacks that follow
 * are posted back with uiThread. The only shared state is the inherited mView, which supplies both
 * callbacks and the Context for storage.
 */
package com.alvivio.ui.site_home

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.BankDetails
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.CommentItem
import com.alvivio.model.OnboardingDesignationsDetails
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.net.URLEncoder

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

/**
 * The methods keep no fields of their own, so calls can come in any order; each depends only on
 * its arguments, stored preferences and the current mView.
 */
class SiteHomePresenter() : BaseMvpPresenterImpl<SiteHomeContract.View>(), SiteHomeContract.Presenter {

    /**
     * Downloads one page of a site's employees for a date, stores every employee locally, then
     * passes the whole response body to the view.
     */
    override fun loadSiteEmployeesList(context: Context, authToken: String, siteId: Int, date: String, pageNumber: Int, isLoadMore: Boolean, userId: Int) {
        mView?.showProgress("Saving selected site employees list")
        val map: MutableMap<String, String> = LinkedHashMap()
        map["id"] = siteId.toString()
        // The signature map holds the URL-encoded date, while ApiManager receives the raw date
        // string.
        var encodedDate = URLEncoder.encode(date, "UTF-8")
        map["date"] = encodedDate
        map["page"] = pageNumber.toString()


        val nonce = SilaUtils.createNonce()
        // The auth code is built from the fresh nonce, the token with any "bearer " prefix
        // removed, and the ordered parameter map; LinkedHashMap keeps the insertion order id,
        // date, page.
        val authCode = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), map)
        ApiManager.loadSiteEmployeesList(authToken, siteId, date, pageNumber, nonce, authCode, userId)
                .subscribe({ res ->

                    doAsync {
                        // Progress is dismissed before the success check, so it closes on both the
                        // success and the HTTP error path.
                        mView!!.dismissProgress()

                        if (res.isSuccessful) {
                            // When the server sends an Authorization header it is handed to the
                            // view before the body is used, so the view can keep the newest token;
                            // this pattern repeats in most methods below.
                            if (res.headers()["Authorization"] != null)
                                mView!!.saveAuthToken(res.headers()["Authorization"]!!)

                            val mSiteEmployeesList = res.body()!!.data
                            // The body nests the list one level deeper, so the employees are in
                            // data.data; each is saved with a new DbManager on the background
                            // thread.
                            for (employee in mSiteEmployeesList.data) {
                                DbManager(context).saveSiteEmployeesList(employee)
                            }

                            uiThread {
                                mView?.showSaveSiteEmployeesList(res.body()!!)
                            }
                        } else {
                            //handle error
                            uiThread { ErrorUtils.parseError(res)?.let { GeneralErrorHandler(mView).onError(it) } }
                        }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Fetches the users that tickets can be assigned to, filtered by the stored role and site
     * code, and writes the whole response body to UserList.json for offline use.
     */
    override fun loadSiteAssignUsers(context: Context, authToken: String) {
        mView?.showProgress("Saving site users")
        val siteUsers = LinkedHashMap<String, String>()
        val gson = Gson()
        // A missing role preference falls back to 0 and is still sent as "0".
        val role = SharedPreferenceUtils.readInteger(context, "user_role", 0)
        val siteCode = SharedPreferenceUtils.readString(context, "site_code")
        siteUsers["role"] = role.toString()
        siteUsers["site_code"] = siteCode
        ApiManager.getOfflineAssignUsersListForTicket(authToken, siteUsers)
                .subscribe({ res ->
                    doAsync {
                        mView?.dismissProgress()
                        if (res.isSuccessful) {
                            // The count is only logged; a null body or null data logs the text
                            // "null".
                            val total = res.body()?.data?.size
                            Log.i("total", total.toString())
                            if (res.headers()["Authorization"] != null)
                                mView!!.saveAuthToken(res.headers()["Authorization"]!!)
                            var assignedUserList = res.body()!!

                            // The body is serialized with Gson so the file holds the same
                            // structure the view receives next.
                            JsonFileUtils(context).writeObject(gson.toJson(assignedUserList), "UserList.json")

                            uiThread {
                                mView?.showSavedAssignUsersList(assignedUserList)
                            }
                        } else {
                            //handle error
                            uiThread { ErrorUtils.parseError(res)?.let { GeneralErrorHandler(mView).onError(it) } }
                        }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Downloads the tickets for the stored site code and saves each ticket, with its comments,
     * into the local database.
     */
    override fun loadSiteTickets(context: Context, authToken: String) {
        mView?.showProgress("Saving tickets")
        val params = HashMap<String, String>()
        val siteCode = SharedPreferenceUtils.readString(context, "site_code")
        params["site_code"] = siteCode
        // Only the site code string is passed; the params map built above is not handed to
        // ApiManager.
        ApiManager.getOfflineTickets(authToken, siteCode)
                .subscribe({ res ->
                    doAsync {
                        mView?.dismissProgress()
                        if (res.isSuccessful) {
                            if (res.headers()["Authorization"] != null)
                                mView!!.saveAuthToken(res.headers()["Authorization"]!!)

                            val mTickets: List<Ticket>? = res.body()?.data
                            // A successful response without a data list saves nothing and sends no
                            // callback to the view.
                            if (mTickets != null) {
                                mTickets.forEach { ticket ->

                                    if (ticket.status != 1) {
                                        ticket.view_status = 2
                                    }

                                    DbManager(context).saveTickets(ticket)
                                    // Comments are saved only when the list is non-null and
                                    // non-empty; each is linked to its ticket by id and carries
                                    // the ticket's status.
                                    if (ticket.comment?.isNotEmpty() == true) {
                                        val comments: List<CommentItem> = ticket.comment!!
                                        comments.forEach { comment ->
                                            DbManager(context).saveCommentforTicket(comment, ticket.id!!, ticket.status)
                                        }
                                    }
                                }
                                uiThread {
                                    mView?.showSavedOfflineTickets(mTickets)
                                }
                            }
                        } else {
                            //handle error
                            uiThread { ErrorUtils.parseError(res)?.let { GeneralErrorHandler(mView).onError(it) } }
                        }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Reports the chosen site for the user to the server and passes the reply body to the view;
     * unlike the offline loaders, nothing is stored and no background task is used.
     */
    override fun siteSelection(authToken: String, site: Int, userId: Int) {
        mView?.showProgress("Sending site selection details to server")
        val map: MutableMap<String, String> = LinkedHashMap()
        map[""] = ""
        val nonce = SilaUtils.createNonce()
        val authCode = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), map)
        ApiManager.siteSelection(authToken, site, userId, nonce, authCode)
                .subscribe({ response ->
                    mView?.dismissProgress()

                    if (response.isSuccessful) {
                        if (response.headers()["Authorization"] != null)
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                        mView?.showSiteSelectionStatus(response.body()!!)
                    } else {
                        //handle error
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Requests the list of sites for a user and passes the reply body to the view.
     */
    override fun getSitesForUser(userId: String, authToken: String) {
        mView?.showProgress("Fetching list of sites")
        val map: MutableMap<String, String> = LinkedHashMap()
        map[""] = ""
        val nonce = SilaUtils.createNonce()
        val authCode = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), map)
        // The user id arrives as text and is converted here, so a non-numeric value throws
        // NumberFormatException before any request is sent.
        ApiManager.loadSitesList(authToken, userId.toInt(), nonce, authCode)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    if (response.isSuccessful) {
                        if (response.headers()["Authorization"] != null)
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                        mView?.showListOfSites(response.body()!!)
                    } else {
                        //handle error
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Requests the details of one site for a date and passes the reply body to the view.
     */
    override fun getSiteDetails(siteId: Int, authToken: String, date: String, userId: Int) {
        mView?.showProgress("Fetching site details")
        val map: MutableMap<String, String> = LinkedHashMap()
        // Here the signed map carries site_id and the date unencoded, in that order.
        map["site_id"] = siteId.toString()
        map["date"] = date
        val nonce = SilaUtils.createNonce()
        val authCode = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), map)
        ApiManager.getSiteDetails(siteId, authToken, date, nonce, authCode, userId)
                .subscribe({ response ->
                    mView?.dismissProgress()

                    if (response.isSuccessful) {
                        if (response.headers()["Authorization"] != null)
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                        mView?.showSiteDetails(response.body()!!)
                    } else {
                        //handle error
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Fetches the QR checklist and, when the body is present, hands it to saveQrOfflineChecklist
     * for storage; the view hears about it only after that save finishes.
     */
    override fun getQrOfflineChecklist(authToken: String) {
        mView?.showProgress("Fetching checklist...")
        ApiManager.getQrOfflineChecklist(authToken)
                .subscribe({ response ->
                    mView?.dismissProgress()

                    if (response.isSuccessful) {
                        if (response.headers()["Authorization"] != null) {
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)
                        }

                        val qrOfflineResponse = response.body()
                        if (qrOfflineResponse != null) {
                            // The token from this response is preferred, and the caller's token is
                            // used when no Authorization header was returned.
                            saveQrOfflineChecklist(qrOfflineResponse, response.headers()["Authorization"] ?: authToken)
                        }
                    } else {
                        //handle error
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Fetches the onboarding designations and caches them in OnboardingDesignations.json when the
     * list has entries; no progress dialog is shown or dismissed here.
     */
    override fun loadOnBoardingEmpDesignations(authToken: String) {
        ApiManager.getOnboardingempDesignations(authToken)
                .subscribe({ response ->
                    try {
                        doAsync {
                            if (response.isSuccessful) {
                                if (response.headers()["Authorization"] != null)
                                    mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                                val designations: OnboardingDesignationsDetails? = response.body()
                                val gson = Gson()
                                // A null body, null data or empty list skips the file write, but
                                // the view is still notified.
                                if (!(designations?.data.isNullOrEmpty())) {
                                    JsonFileUtils(mView?.context!!).writeObject(gson.toJson(designations), "OnboardingDesignations.json")
                                }

                                uiThread {
                                    mView?.showofflineonBoardingDesignations()
                                }

                            } else {
                                //handle error
                                uiThread { ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) } }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Stores each QR checklist item as one row: the item's id plus the whole item as JSON text,
     * then passes the full response to the view on the main thread.
     */
    fun saveQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse, authToken: String) {
        val gson = Gson()
        doAsync {
            var db: DbManager? = null
            // The database is opened only if a view is attached when the task starts; without one
            // the loop still runs but stores nothing.
            if (mView != null) {
                db = DbManager(mView!!.context)
            }
            qrOfflineBaseResponse.data.forEach { data ->
                var tableModel = ChecklistResponseTable()
                tableModel.id = data.id
                tableModel.checklistQuestion = gson.toJson(data)
                if (db != null) {
                    db!!.saveCheckListQuestion(tableModel)
                }
            }

            uiThread {
                mView?.showQrOfflineChecklist(qrOfflineBaseResponse)
            }
        }
    }

    /**
     * Fetches the audit checklist, passing 2 to ApiManager, and hands a non-null body to
     * saveAuditOfflineChecklist.
     */
    override fun getAuditOfflineChecklist(authToken: String) {
        mView?.showProgress("Fetching audit checklist...")
        ApiManager.getAuditOfflineChecklist(authToken, 2)
                .subscribe({ response ->
                    mView?.dismissProgress()

                    if (response.isSuccessful) {
                        if (response.headers()["Authorization"] != null) {
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)
                        }

                        val auditOfflineResponse = response.body()
                        if (auditOfflineResponse != null) {
                            saveAuditOfflineChecklist(auditOfflineResponse)
                        }


                    } else {
                        //handle error
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Works like saveQrOfflineChecklist but also records each item's site code in the row and uses
     * the audit save method.
     */
    fun saveAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
        val gson = Gson()

        doAsync {
            var db: DbManager? = null
            if (mView != null) {
                db = DbManager(mView!!.context)
            }
            auditOfflineBaseResponse.data.forEach { data ->
                var tableModel = ChecklistResponseTable()
                tableModel.id = data.id
                tableModel.siteCode = data.site_code
                tableModel.checklistQuestion = gson.toJson(data)
                if (db != null) {
                    db!!.saveAuditCheckListQuestion(tableModel)
                }
            }


            uiThread {
                mView?.showAuditOfflineChecklist(auditOfflineBaseResponse)
            }
        }
    }

    /**
     * Reads the auth token and user id from preferences rather than taking them as arguments, so
     * it needs an attached view for the Context.
     */
    override fun getSitesByUser() {
        mView?.showProgress("Fetching sites ...")
        var authToken = SharedPreferenceUtils.readString(mView?.context!!, "auth_token")
        // The stored user id is a string, e.g. "42" becomes 42 for the request and "42" again in
        // the signed map.
        var userID = SharedPreferenceUtils.readString(mView?.context!!, "user_id").toInt()
        val map: MutableMap<String, String> = LinkedHashMap()
        map["page"] = "1"
        map["user_id"] = userID.toString()
        map["items"] = "0"

        val nonce = SilaUtils.createNonce()
        val authCode = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), map)
        // The request is sent with 1 and 30 together with the user id; the signed map above lists
        // page "1" and items "0".
        ApiManager.getSiteByUser(authToken, nonce, authCode, 1, 30, userID)
                .subscribe({ res ->
                    mView?.dismissProgress()

                    if (res.isSuccessful) {
                        if (res.headers()["Authorization"] != null)
                            mView!!.saveAuthToken(res.headers()["Authorization"]!!)

                        val siteByUser = res.body()
                        if (siteByUser != null) {
                            saveOfflineSites(siteByUser)
                        }
                    } else {
                        //handle error
                        ErrorUtils.parseError(res)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))


    }


    /**
     * Handles the sites response only when its status_code is 200; any other code neither stores
     * sites nor notifies the view.
     */
    fun saveOfflineSites(siteByUserResponse: SiteByUserResponse) {
        val gson = Gson()
        val db = DbManager(mView?.context!!)
        if (siteByUserResponse.status_code == 200) {
            // The data field is compared by its toString form, so a server message in that exact
            // shape counts as no sites: the view is told to continue and nothing is stored.
            if (siteByUserResponse.data.toString().contentEquals("{message=Location has not Assigned to User Groups}")) {
                mView?.showOfflineSites()
            } else {
                // Data arrives with a loose type, so it is written back to JSON and read again as
                // a list of SiteByUser to get typed objects.
                var sites: MutableList<SiteByUser> =
                        Gson().fromJson<MutableList<SiteByUser>>(Gson().toJson(siteByUserResponse.data).toString(), object : TypeToken<ArrayList<SiteByUser>>() {
                        }.type)

                // Each site is saved in its own background task, with its id and its whole JSON as
                // the row.
                sites.forEach { data ->
                    doAsync {
                        var tableModel = ChecklistResponseTable()
                        tableModel.id = data.id!!
                        tableModel.checklistQuestion = gson.toJson(data)
                        db.saveUserSites(tableModel)
                    }
                }
                // The view is notified right after the tasks are queued, so the saves may still be
                // running at that moment.
                mView?.showOfflineSites()
            }
        }
    }

    /**
     * Fetches the full site list for onboarding and stores it for offline use; the context and id
     * arguments are not used by this method.
     */
    override fun saveOfflineOnboardingSitesList(context: Context, authToken: String, id: Int) {
        mView?.showProgress()
        ApiManager.getAllSiteList(authToken)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val siteByUserResponse = response.body()
                        when {
                            // The same message check as in saveOfflineSites; here the view is
                            // given null instead of a list.
                            siteByUserResponse?.data.toString().contentEquals("{message=Location has not Assigned to User Groups}") -> mView?.showOfflineOnboardingSitesList(null)
                            else -> {
                                // Converts the loosely typed data into SiteByUser objects through
                                // a Gson round trip before saving.
                                val sites: MutableList<SiteByUser> =
                                        Gson().fromJson<MutableList<SiteByUser>>(Gson().toJson(response.body()?.data).toString(), object : TypeToken<ArrayList<SiteByUser>>() {
                                        }.type)

                                saveOfflineOnboardingSites(sites)
                            }
                        }
                    } else {
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Saves each onboarding site on a background thread, then returns the same list to the view; a
     * null or empty list skips saving but still reaches the view.
     */
    private fun saveOfflineOnboardingSites(sites: MutableList<SiteByUser>?) {
        doAsync {
            val context = mView?.context
            // The view's Context is read inside the background task, so a detached view makes this
            // line throw.
            val db = DbManager(context!!)

            if (!sites.isNullOrEmpty()) {
                sites.forEach { data ->
                    db.saveOfflineonBoardingSites(data)
                }
            }

            uiThread {
                mView?.showOfflineOnboardingSitesList(sites)
            }
        }
    }

    /**
     * Fetches one page of bank details, using the given item count and page number, and passes the
     * list on for offline storage.
     */
    override fun saveOfflineOnboardingBankList(authToken: String, item: Int, pageNumber: Int) {
        ApiManager.getBankDetails(authToken, item, pageNumber)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    if (response.isSuccessful) {
                        val bankDetails = response.body()
                        val bankList = bankDetails?.data
                        saveOfflineBankList(bankList!!)
                    } else {
                        ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Saves each bank entry in the background, then tells the view the bank list is ready; an
     * empty list stores nothing but still triggers that callback.
     */
    private fun saveOfflineBankList(bankList: List<BankDetails>) {

        doAsync {
            val context = mView?.context
            val db = DbManager(context!!)

            if (!bankList.isNullOrEmpty()) {
                bankList.forEach { data ->
                    db.saveOfflineBankList(data)
                }
            }

            uiThread {
                mView?.showOfflineOnboardingBankList()
            }
        }

    }

    /**
     * Fetches the employee relationship types, stores each one locally and passes the list, which
     * may be null, to the view.
     */
    override fun saveOfflineOnboardingReleationship(authToken: String) {
        mView?.showProgress()
        ApiManager.getEmployeeReleations(authToken)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    doAsync {
                        val context = mView?.context
                        // The database is opened before the success check, so it needs an attached
                        // view even when the response is an error.
                        val db = DbManager(context!!)
                        if (response.isSuccessful) {
                            val relations = response.body()?.data
                            // Null or empty data stores nothing, but the view is still called with
                            // that value.
                            if (!relations.isNullOrEmpty()) {
                                relations.forEach { data ->
                                    db.saveOfflineReleations(data)
                                }
                            }

                            uiThread {
                                mView?.showOfflineOnboardingReleationship(relations)
                            }
                        } else {
                            // Error responses are parsed and reported on the main thread, as in
                            // the other background handlers.
                            uiThread { ErrorUtils.parseError(response)?.let { GeneralErrorHandler(mView).onError(it) } }
                        }
                    }
                }, GeneralErrorHandler(mView))
    }
}
