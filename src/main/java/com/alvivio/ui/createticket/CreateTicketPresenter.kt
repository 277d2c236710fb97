/*
 * Creates tickets online or offline and supplies the users a ticket can be assigned to. Assignable
 * users come either page by page from the API or from a cached JSON file filtered by site id.
 * Online creation posts the ticket fields and attachment to the API. Only when the body reports
 * status_code 200 does it keep a local copy and notify the view. Offline creation builds the
 * ticket from the arguments and stored preferences and writes it straight to the database. Each
 * online success that carries an Authorization header hands that token to the view before the
 * result is shown.
 */
package com.alvivio.ui.createticket

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.AssignUserItem
import com.alvivio.model.AssignUsersList
import com.alvivio.model.AssignUsersTicekts
import com.alvivio.model.Ticket
import com.alvivio.model.TicketDetailsResponse
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CreateTicketPresenter : BaseMvpPresenterImpl<CreateTicketContract.View>(), CreateTicketContract.Presenter {


    /**
     * Builds the query from the page number, a fixed page size of 10, the stored role and the site
     * code. For example, the third page yields page=3, items=10, role=<stored role>,
     * site_code=<code>. The progress spinner is shown only for a first load, so further pages rely
     * on the view's loader row instead.
     */
    override fun loadSiteEmployeesList(
            context: Context, authToken: String, siteId: Int, date: String?, pageNumber: Int, isLoadMore: Boolean,siteCode:String
    ) {

        val mMaoQuery = mutableMapOf<String, String>()
        if (!isLoadMore) {
            mView?.showProgress()
        }

        // A missing role preference is sent as 0.
        val role = SharedPreferenceUtils.readInteger(context, "user_role", 0)

        mMaoQuery["page"] = pageNumber.toString()
        mMaoQuery["items"] = "10"
        mMaoQuery["role"] = role.toString()
        mMaoQuery["site_code"] = siteCode

        ApiManager.getTicketAssignUsers( authToken,mMaoQuery)
                .subscribe({
                    mView?.dismissProgress()
                    if (it.isSuccessful) {
                        val mTicekts: AssignUsersTicekts? = it.body()
                        Log.i("total", mTicekts?.data?.data?.size.toString())
                        if (it.headers().get("Authorization") != null) {
                            val token = it.headers().get("Authorization")!!
                            mView!!.saveAuthToken(token)
                        }
                        // The body is asserted non-null here, so a successful response with an
                        // empty body throws inside the success callback.
                        val response = it.body()!!
                        mView?.showSiteEmployeesList(response.data)

                    } else {
                        // A further page that fails takes its loader row away again.
                        if (isLoadMore) mView?.showLoadMoreFailed()
                        // Errors are reported only when parsing returns a result, so an
                        // unparseable error body ends silently apart from the dismissed spinner.
                        var error = ErrorUtils.parseError(it)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)

                        }
                    }

                }, {
                    // A transport failure cleans up the same way as an HTTP error and then goes to
                    // the shared handler.
                    if (isLoadMore) mView?.showLoadMoreFailed()
                    GeneralErrorHandler(mView).call(it)
                })
    }


    /**
     * The request body mixes Int and String values. created_by is the stored user id string, and
     * the attachment path is passed to the API call separately from the map.
     */
    override fun CreateTicket(
            context: Context,
            authToken: String,
            issue: String,
            userId: Int,
            priority: Int,
            attachement: String,
            sublocation: Int,
            ticketType: Int,
            endDate: String,
            siteId: Int
    ) {
        val mMap = HashMap<String, Any>()
        mView?.showProgress()

        val createdBy = SharedPreferenceUtils.readString(context, "user_id")
        mMap["issue"] = issue
        mMap["user_id"] = userId
        mMap["priority"] = priority
        mMap["site_id"] = siteId

        // A sub-location of 0 means none: the key is left out entirely rather than sent as 0,
        // while 5 sends sub_location_id=5.
        if (sublocation != 0) {
            mMap["sub_location_id"] = sublocation
        }

        mMap["ticket_type"] = ticketType
        mMap["created_by"] = createdBy
        mMap["end_date"] = endDate


        ApiManager.saveTicketDetails( authToken,mMap, attachement)
                .subscribe({
                    mView?.dismissProgress()
                    if (it.isSuccessful) {
                        // HTTP success alone is not enough. A null body leaves this null, so it
                        // falls to the error branch just like any status_code other than 200.
                        var responseCheckCode: Int? = null
                        if (it.body() != null) {
                            responseCheckCode = it.body()!!.status_code
                        }

                        if (responseCheckCode == 200) {
                            if (it.headers().get("Authorization") != null) {
                                val token = it.headers().get("Authorization")!!
                                mView!!.saveAuthToken(token)
                            }

                            // The stored copy takes the ticket type from the caller rather than
                            // from the response.
                            val myResponse: Ticket? = it.body()?.data
                            val createStatusResponse: TicketDetailsResponse? = it.body()


                            // The database write runs off the main thread. The view is told only
                            // after the write finishes, so a screen reading the database
                            // afterwards sees the new ticket.
                            doAsync {

                                if (myResponse != null) {
                                    val myTicket = Ticket(myResponse.endDate, ticketType,
                                            myResponse.file_path, null, myResponse.issue,
                                            myResponse.ticket_number, myResponse.sub_location_id, myResponse.created_at, myResponse.site_code, myResponse.site_name, null,
                                            myResponse.site_id, null, null, myResponse.id, myResponse.priority,
                                            myResponse.status, myResponse.reporter_name, myResponse.assingee_name, myResponse.created_by, myResponse.user_id,
                                            2, myResponse.updated_at, null)

                                    DbManager(context).saveTickets(myTicket)
                                }

                                uiThread {
                                    // This cannot be null here, because reaching this branch
                                    // required a body with status_code 200.
                                    mView?.showCreateTicketStatus(createStatusResponse!!)
                                }

                            }



                        } else {

                            var error = ErrorUtils.parseError(it)
                            if (error != null) {
                                GeneralErrorHandler(mView).onError(error)
                            }
                        }
                    } else {

                        var error = ErrorUtils.parseError(it)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }

                }, GeneralErrorHandler(mView))

    }

    /**
     * Users with a null or empty sites list are dropped. A user whose sites are [3, 7] is kept for
     * siteId 7 and dropped for siteId 4. An empty file leaves the view uncalled, while a file with
     * no matching users shows an empty list.
     */
    override fun loadOfflineAssignUsers(context: Context, siteId: Int) {

        val gson = Gson()
        val myOfflineMastersList: AssignUsersList?
        val offlineUserList = arrayListOf<AssignUserItem>()

        // The read result is cast to String, so any other type throws here.
        val fileData = JsonFileUtils(context).readObject("UserList.json") as String
        if (fileData.isNotEmpty()) {
            myOfflineMastersList = gson.fromJson(fileData, AssignUsersList::class.java)

            myOfflineMastersList?.data?.forEach {

                if (it.sites != null && !it.sites?.isEmpty()!!) {
                    val ids = it.sites
                    if (ids?.contains(siteId)!!) {
                        offlineUserList.add(it)
                    }
                }

            }

            mView?.showOfflineAssignUsers(offlineUserList)
        }


    }

    /**
     * The ticket gets an empty ticket number, no id and the current time as its creation time.
     * Site name and reporter name come from preferences.
     */
    override fun CreateTicketOffline(
            context: Context,
            issue: String,
            userId: Int,
            priority: Int,
            attachement: String,
            subloactionId: Int,
            ticketType: Int,
            endDate: String,
            assineeName: String,
            siteCode: String,
            siteId: Int
    ) {

        val createdBy = SharedPreferenceUtils.readString(context, "user_id")
        val mSiteName = SharedPreferenceUtils.readString(context, "site_name")
        val empName = SharedPreferenceUtils.readString(context, "user_name")

        // created_by is converted to Int, so the stored user_id must hold a numeric string or this
        // throws.
        val myTicket = Ticket(endDate, ticketType,
                attachement, null, issue,
                "", subloactionId, SilaUtils.getCurrentDateAndTimeFormate(),
                siteCode, mSiteName, null,
                siteId, null, null,
                null, priority,
                1, empName, assineeName, createdBy.toInt(),
                userId, 0, null, null)
        // Unlike the online path, this write and the following view call run on the caller's
        // thread.
        DbManager(context).saveTickets(myTicket)

        mView?.offlineTicketStatus()
    }


}
