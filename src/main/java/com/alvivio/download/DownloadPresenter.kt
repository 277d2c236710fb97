/*
 * Fetches lookup data from the server through ApiManager and stores it on the device for offline
 * use, either in DbManager tables or in JSON files written by JsonFileUtils. Each public method
 * follows the same path: it makes one API call, hands any Authorization header from the response
 * to the view as the new token, stores the body, and then calls a matching show method on the
 * view. Most of the storing runs in Anko doAsync blocks, and the view is called back through
 * uiThread. Failed responses are parsed by ErrorUtils, and stream errors go to a
 * GeneralErrorHandler built around mView. The preference flag is_download_in_progress is set by
 * loadSiteEmployeesList, and in this class only a successful loadSiteTickets clears it again.
 */
package com.alvivio.download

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
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.net.URLEncoder

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

class DownloadPresenter : BaseMvpPresenterImpl<DownloadContract.View>(), DownloadContract.Presenter {

    /**
     * Holds the most recent employee page. Each loadSiteEmployeesList response replaces it, and it
     * is written on a background thread and then read inside uiThread.
     */
    var employeeBaseResponse: EmployeeBaseResponse? = null

    /**
     * Downloads one page of a site's employees, saves each one to the database, and returns the
     * whole page to the view. A caller can page through the list by raising pageNumber; isLoadMore
     * is not read here.
     */
    override fun loadSiteEmployeesList(context: Context, authToken: String, siteId: Int, date: String, pageNumber: Int, isLoadMore: Boolean) {
        // LinkedHashMap keeps insertion order, so getSha1Key always sees the entries as id, date,
        // page.
        val params = LinkedHashMap<String, String>()
        SharedPreferenceUtils.writeBoolean(context, "is_download_in_progress", true)
        params.put("id", siteId.toString())
        // Only the signed params hold the URL-encoded date, while ApiManager gets the raw date.
        // For example, "a b:c" becomes "a+b%3Ac" in the map.
        val encoded = URLEncoder.encode(date, "UTF-8")
        params.put("date", encoded)
        params.put("page", pageNumber.toString())
        // Integer.parseInt below throws NumberFormatException if user_id is missing or not
        // numeric, and that happens before any request is made.
        val id: String = SharedPreferenceUtils.readString(context, "user_id")
        val nonceKey: String = SilaUtils.createNonce()
        // get sha1Key
        val sha1Key = SilaUtils.getSha1Key(nonceKey, authToken.replace("bearer ", ""), params)
        ApiManager.loadSiteEmployeesList(authToken, siteId, date, pageNumber, nonceKey, sha1Key, Integer.parseInt(id))
                .subscribe({
                    doAsync {
                        if (it.isSuccessful()) {
                            if (it.headers().get("Authorization") != null) {
                                mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                            }
                            // Relies on the server always sending a body on success; a null body
                            // throws here, inside the background block.
                            employeeBaseResponse = it.body()!!
                            employeeBaseResponse!!.data.data.forEach {
                                // A new DbManager is created for each employee, and all rows are
                                // written one after another before the view is notified.
                                val dbManager = DbManager(context)
                                dbManager.saveSiteEmployeesList(it)
                            }
                            uiThread {
                                mView?.showSaveSiteEmployeesList(employeeBaseResponse!!)
                            }
                        } else {
                            val error = ErrorUtils.parseError(it)
                            if (error != null) {
                                uiThread { GeneralErrorHandler(mView)
                                        .onError(error) }
                            }
                        }
                    }
                }, GeneralErrorHandler(mView))
    }

    /**
     * Downloads the QR checklist set and hands it to saveQrOfflineChecklist. The body is only
     * processed when the successful response also carries an Authorization header; otherwise
     * nothing is stored and the view gets no callback.
     */
    override fun getQrOfflineChecklist(authToken: String) {
        ApiManager.getQrOfflineChecklist(authToken).subscribe({
            if (it.isSuccessful) {
                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                    val qrOfflineBaseResponse = it.body()
                    if (qrOfflineBaseResponse != null)
                        saveQrOfflineChecklist(qrOfflineBaseResponse, it.headers().get("Authorization")!!);
                }
            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null) {
                    GeneralErrorHandler(mView)
                            .onError(error)
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Stores each checklist as one row, keyed by its id, with the whole item serialized to JSON as
     * the question text.
     */
    override fun saveQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse, authToken: String) {
        val gson = Gson()
        doAsync {
            // If the view is detached, dbManager is null and every save is skipped, but the
            // uiThread callback below still runs through mView?.
            val dbManager = mView?.let { DbManager(it.getContext()) }
            val iterator = qrOfflineBaseResponse.data.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val checklistResponseTable = ChecklistResponseTable()
                checklistResponseTable.id = next.id
                checklistResponseTable.checklistQuestion = gson.toJson(next)
                dbManager?.saveCheckListQuestion(checklistResponseTable)
            }
            uiThread {
                mView?.showQrOfflineChecklist(qrOfflineBaseResponse)
            }
        }
    }

    /**
     * Works like getQrOfflineChecklist, and also passes the fixed argument 2 to the audit
     * endpoint. Here too, nothing is stored unless an Authorization header is present.
     */
    override fun getAuditOfflineChecklist(authToken: String) {
        ApiManager.getAuditOfflineChecklist(authToken, 2).subscribe({
            if (it.isSuccessful) {
                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                    val auditOfflineBaseResponse = it.body()
                    if (auditOfflineBaseResponse != null)
                        saveAuditOfflineChecklist(auditOfflineBaseResponse);
                }
            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null) {
                    GeneralErrorHandler(mView)
                            .onError(error)
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Works like saveQrOfflineChecklist, but also copies site_code into each row and uses the
     * audit save method.
     */
    override fun saveAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
        val gson = Gson()
        doAsync {
            val dbManager = mView?.let { DbManager(it.getContext()) }
            val iterator = auditOfflineBaseResponse.data.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val checklistResponseTable = ChecklistResponseTable()
                checklistResponseTable.id = next.id
                checklistResponseTable.siteCode = next.site_code
                checklistResponseTable.checklistQuestion = gson.toJson(next)
                dbManager?.saveAuditCheckListQuestion(checklistResponseTable)
            }
            uiThread {
                mView?.showAuditOfflineChecklist(auditOfflineBaseResponse)
            }
        }
    }

    /**
     * Reads the stored token and user id, signs a request for the user's sites, and forwards the
     * body to saveOfflineSites. Unlike the checklist calls, this one stores the body whether or
     * not a new token arrives.
     */
    override fun getSitesByUser() {
        // mView must be attached here; otherwise the !! throws before any request is sent.
        val auth_token: String = SharedPreferenceUtils.readString(mView?.getContext()!!, "auth_token")
        val id: String = SharedPreferenceUtils.readString(mView?.getContext()!!, "user_id")
        val user_id: Int = Integer.parseInt(id)
        val params = LinkedHashMap<String, String>()
        params.put("page", "1")
        params.put("user_id", user_id.toString())
        params.put("items", "0")
        var nonceKey: String = SilaUtils.createNonce()
        // get sha1Key
        var sha1Key = SilaUtils.getSha1Key(nonceKey, auth_token.replace("bearer ", ""), params)
        ApiManager.getSiteByUser(auth_token, nonceKey, sha1Key, 1, 30, user_id).subscribe({
            if (it.isSuccessful) {
                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                }
                val siteByUserResponse = it.body()
                if (siteByUserResponse != null)
                    saveOfflineSites(siteByUserResponse);
            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null) {
                    GeneralErrorHandler(mView)
                            .onError(error)
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Stores the user's sites only when status_code is 200. For any other code the method returns
     * without storing anything and without telling the view.
     */
    override fun saveOfflineSites(siteByUserResponse: SiteByUserResponse) {
        val gson = Gson()
        val dbManager = DbManager(mView?.getContext()!!)
        if (siteByUserResponse.status_code == 200) {
            // The server reports "no sites" with a message object instead of a list. Its toString
            // is compared against this exact text, and a match only notifies the view.
            if (siteByUserResponse.data.toString().contentEquals("{message=Location has not Assigned to User Groups}")) {
                mView?.showOfflineSiteUser();
            } else {
                // A TypeToken is needed because List<SiteByUser> loses its element type at
                // runtime. data is turned back into JSON and then parsed again as that typed list.
                val token = object : TypeToken<ArrayList<SiteByUser>>() {}.type
                val data = Gson().fromJson<List<SiteByUser>>(Gson().toJson(siteByUserResponse.data).toString(), token)
                // Each site is written in its own doAsync block. showOfflineSiteUser runs on the
                // calling thread right after these blocks are scheduled, so the view may be told
                // before the rows exist.
                data.forEach {
                    doAsync {
                        val checklistResponseTable = ChecklistResponseTable()
                        // it.id!! throws inside that site's block if the server leaves out an id,
                        // and the other sites are still written.
                        checklistResponseTable.id = it.id!!
                        checklistResponseTable.checklistQuestion = gson.toJson(it)
                        dbManager.saveUserSites(checklistResponseTable)
                    }
                }
                mView?.showOfflineSiteUser();
            }
        }
    }

    /**
     * Downloads the users that can be assigned for the stored role and writes the whole response
     * to UserList.json, replacing the file's contents, instead of writing to the database.
     */
    override fun loadSiteAssignUsers(context: Context, authToken: String) {
        val params = LinkedHashMap<String, String>()
        val gson = Gson()
        // The role defaults to 0 when it has never been stored.
        val role = SharedPreferenceUtils.readInteger(context, "user_role", 0)
        val sitecode = SharedPreferenceUtils.readString(context, "site_code")
        params.put("role", role.toString())
        ApiManager.getOfflineAssignUsersListForTicket(authToken, params).subscribe({
            doAsync {
                if (it.isSuccessful) {
                    val offlineAssignUser = it.body()
                    val total = offlineAssignUser?.data?.size
                    Log.i("total", total.toString())
                    if (it.headers().get("Authorization") != null) {
                        mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                    }
                    // The body was read with ?. above only for logging; here a null body throws
                    // inside the background block.
                    val assignUsers = it.body()!!
                    val jsonFileUtils = JsonFileUtils(context)
                    jsonFileUtils.writeObject(gson.toJson(assignUsers), "UserList.json")
                    uiThread {
                        mView?.showSavedAssignUsersList(assignUsers)
                    }
                } else {
                    val error = ErrorUtils.parseError(it)
                    if (error != null) {
                        uiThread { GeneralErrorHandler(mView)
                                .onError(error) }
                    }
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Caches the onboarding designations in OnboardingDesignations.json. The file is written only
     * when data is non-empty, but the view is notified in both cases.
     */
    override fun loadOnBoardingEmpDesignations(token: String) {
        ApiManager.getOnboardingempDesignations(token).subscribe({
            // The try only covers scheduling the doAsync block; code running later on the
            // background thread is not inside it.
            try {
                doAsync {
                    if (it.isSuccessful) {
                        if (it.headers().get("Authorization") != null) {
                            mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                        }
                        val onBoardingEmpDesignations = it.body()
                        val gson = Gson()
                        if (!onBoardingEmpDesignations?.data.isNullOrEmpty()) {
                            val jsonFileUtils = JsonFileUtils(mView?.getContext()!!)
                            jsonFileUtils.writeObject(gson.toJson(onBoardingEmpDesignations), "OnboardingDesignations.json")

                        }
                        uiThread {
                            mView?.showofflineonBoardingDesignations()
                        }
                    } else {
                        val error = ErrorUtils.parseError(it)
                        if (error != null) {
                            uiThread { GeneralErrorHandler(mView)
                                    .onError(error) }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Saves every ticket for the stored site_code together with its comments, then clears
     * is_download_in_progress and shows the list. The flag is cleared only on this path.
     */
    override fun loadSiteTickets(context: Context, authToken: String) {
        // params is filled but never passed on. The call takes authToken and sitecode
        // directly.
        val params = HashMap<String, String?>()
        val sitecode = SharedPreferenceUtils.readString(context, "site_code")
        params.put("site_code", sitecode)
        ApiManager.getOfflineTickets(authToken, sitecode).subscribe({
            doAsync {
                if (it.isSuccessful) {
                    if (it.headers().get("Authorization") != null) {
                        mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                    }
                    val ticketresponse = it.body();
                    val ticketlist = ticketresponse?.data

                    // A successful response without data stores nothing, never notifies the view,
                    // and leaves the download flag set to true.
                    if (ticketlist != null) {
                        ticketlist.forEach {

                            // every ticket that is not in status 1 gets view status 2
                            if (it.status == null || it.status != 1) {
                                it.view_status = 2
                            }
                            DbManager(context).saveTickets(it)
                            val comment = it.comment
                            if (!comment.isNullOrEmpty()) {
                                // Tickets with comments must have a non-null id, force-unwrapped for
                                // every comment; a null status is stored as null.
                                comment.forEach { commentItem ->
                                    DbManager(context).saveCommentforTicket(commentItem, it.id!!, it.status)
                                }
                            }
                            
                        }
                        uiThread {
                            SharedPreferenceUtils.writeBoolean(context, "is_download_in_progress", false)
                            mView?.showSavedOfflineTickets(ticketlist)
                        }
                    }
                } else {
                    val error = ErrorUtils.parseError(it)
                    if (error != null) {
                        uiThread { GeneralErrorHandler(mView)
                                .onError(error) }
                    }
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Downloads every site for onboarding and, unless the no-sites message comes back, stores them
     * through saveOfflineOnboardingSites. The progress indicator is dismissed first, whatever the
     * outcome.
     */
    override fun saveOfflineOnboardingSitesList(context: Context, authToken: String, id: Int) {
        ApiManager.getAllSiteList(authToken).subscribe({
            mView?.dismissProgress()
            if (it.isSuccessful) {
                if (it.body()?.data.toString().contentEquals("{message=Location has not Assigned to User Groups}")) {
                    // null tells the view that no sites are assigned, which is different from an
                    // empty list.
                    mView?.showOfflineOnboardingSitesList(null);
                } else {
                    val token = object : TypeToken<ArrayList<SiteByUser>>() {}.type
                    // Uses the same JSON round trip and TypeToken as saveOfflineSites to get a
                    // typed list from the untyped data.
                    val data: List<SiteByUser> = Gson().fromJson<List<SiteByUser>>(Gson().toJson(it.body()?.data).toString(), token)
                    saveOfflineOnboardingSites(data)
                }
            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null) {
                    GeneralErrorHandler(mView)
                            .onError(error)
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Writes the sites in one background pass and then returns the same list to the view.
     */
    private fun saveOfflineOnboardingSites(sites: List<SiteByUser>) {
        doAsync {
            val dbManager = DbManager(mView?.getContext()!!)
            sites.forEach {
                dbManager.saveOfflineonBoardingSites(it)
            }
            uiThread {
                mView?.showOfflineOnboardingSitesList(sites)
            }
        }
    }

    /**
     * Fetches one page of banks, using item and pageNumber as given, and stores it through
     * saveOfflineBankList. The progress indicator is dismissed before the response is checked.
     */
    override fun saveOfflineOnboardingBankList(authToken: String, item: Int, pageNumber: Int) {
        ApiManager.getBankDetails(authToken, item, pageNumber).subscribe({
            mView?.dismissProgress()
            if (it.isSuccessful) {
                val bankDetailsBaseResponse = it.body()
                // The !! requires both the body and its data to be present; otherwise this throws
                // inside the success callback.
                val bankList = bankDetailsBaseResponse?.data!!
                saveOfflineBankList(bankList)
            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null) {
                    GeneralErrorHandler(mView)
                            .onError(error)
                }
            }
        }, GeneralErrorHandler(mView))
    }

    /**
     * Saves each bank on a background thread, then notifies the view without passing any data.
     */
    private fun saveOfflineBankList(bankList: List<BankDetails>) {
        doAsync {
            val dbManager = DbManager(mView?.getContext()!!)
            bankList.forEach {
                dbManager.saveOfflineBankList(it)
            }
            uiThread {
                mView?.showOfflineOnboardingBankList()
            }
        }
    }

    /**
     * Stores the employee relationship options and returns them to the view. Here the DbManager is
     * built before the success check, so a detached view makes even error responses throw.
     */
    override fun saveOfflineOnboardingReleationship(authToken: String) {
        ApiManager.getEmployeeReleations(authToken).subscribe({
            doAsync {
                val dbManager = DbManager(mView?.getContext()!!)
                if (it.isSuccessful) {
                    val employeeReleationShipResponse = it.body()
                    employeeReleationShipResponse?.data?.forEach() {
                        dbManager.saveOfflineReleations(it)
                    }
                    uiThread {
                        // A missing body or missing data reaches the view as null, and nothing is
                        // saved in that case.
                        mView?.showOfflineOnboardingReleationship(employeeReleationShipResponse?.data)
                    }
                } else {
                    val error = ErrorUtils.parseError(it)
                    if (error != null) {
                        uiThread { GeneralErrorHandler(mView)
                                .onError(error) }
                    }
                }
            }
        }, GeneralErrorHandler(mView))
    }

}
