/*
 * Loads, for an audit screen, the checklists assigned to a site, the questions of one checklist,
 * and an audit report, and hands each result to the view. Online calls go through ApiManager. Each
 * successful reply may carry a refreshed token in its Authorization header, which is saved before
 * its data is shown. Without a connection, checklist lists and questions are read from DbManager
 * rows of stored JSON on a background thread and posted back on the UI thread. The
 * isOfflineDataReturned flag, shared between the list request and the offline loader, keeps
 * repeated offline page calls from reloading the same list.
 */
package com.alvivio.ui.audits

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.AssignedChecklistData
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import com.alvivio.model.AssignedChecklistBySiteCodeBaseResponse
import com.alvivio.model.AssignedChecklistBySiteCodeResponse
import com.alvivio.model.AuditOfflineData

/**
 * mView is nullable, so most view calls use safe calls, but each mView?.context!! and mView!!
 * throws if no view is attached at that moment.
 */
class AuditChecklistSelectionPresenter : BaseMvpPresenterImpl<AuditChecklistSelectionContract.View>(),
    AuditChecklistSelectionContract.Presenter {

    /**
     * Set only after a non-empty offline list reaches the view; nothing in this class resets it.
     * It stops only the page calls made without progress.
     */
    var isOfflineDataReturned = false


    /**
     * doShowProgress shows and hides the spinner, and offline it also decides whether the stored
     * list is loaded again.
     */
    override fun getAuditChecklistBySite(
        authToken: String,
        page: Int,
        siteCode: String,
        itemCount: Int,
        doShowProgress: Boolean
    ) {

        if (doShowProgress) {
            mView?.showProgress()
        }
        // LinkedHashMap keeps insertion order, so the map always iterates as page, site_code,
        // items.
        val map = LinkedHashMap<String, String>()
        map["page"] = page.toString()
        map["site_code"] = siteCode
        map["items"] = itemCount.toString()
        // Request signature over the nonce, the raw token and the query parameters
        val nonve = SilaUtils.createNonce()
        // Only the exact lowercase prefix is removed: "bearer abc" becomes "abc", while "Bearer
        // abc" is passed unchanged.
        val hashKey = SilaUtils.getSha1Key(nonve, authToken.replace("bearer ", ""), map)

        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!))
            ApiManager
                .getAuditChecklistBySite(authToken,nonve,hashKey, page, itemCount, siteCode, 2)
                .subscribe(
                    {
                        // Dismissed only when this call showed the spinner, so pages loaded
                        // silently never hide a spinner shown elsewhere.
                        if (doShowProgress) {
                            mView?.dismissProgress()
                        }

                        if (it.isSuccessful) {

                            // The refreshed token is stored before the list is shown, so requests
                            // the view makes in reaction already use it.
                            if (it.headers().get("Authorization") != null) {
                                mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                            }
                            if (mView != null)
                                mView?.showAssignedChecklist(it.body() as AssignedChecklistBySiteCodeBaseResponse)

                        } else {
                            // When the error body cannot be parsed, nothing is reported and the
                            // view only sees the spinner go away.
                            val apiError = ErrorUtils.parseError(it)
                            if (apiError != null) {
                                GeneralErrorHandler(mView).onError(apiError)
                            }
                        }

                    },
                    GeneralErrorHandler(mView)
                )

        else {
            // The offline list holds every page, so later offline page calls do nothing. A call
            // with progress starts a list anew and loads it again.
            if (!isOfflineDataReturned || doShowProgress) {
                getOfflineAuditChecklist(siteCode)

            }
        }


    }

    /**
     * DbManager is built on the calling thread because it needs the view's context. The query and
     * JSON parsing run in doAsync, and only the view updates run in uiThread.
     */
    override fun getOfflineAuditChecklist(siteCode: String) {
        val dbManager = DbManager(mView?.context!!)
        mView?.dismissProgress()
        val gson = Gson()

        doAsync {

            val list = ArrayList<AssignedChecklistData>()
            val auditcheckListdb = dbManager.getOfflineAuditChecklistBySiteCode(siteCode)
            // An empty result shows a toast and leaves isOfflineDataReturned unchanged, so a later
            // offline page call queries again.
            if (!auditcheckListdb.isEmpty()) {
                for (item in auditcheckListdb) {
                    // Each row's checklistQuestion JSON is parsed in full, but only the four
                    // identifying fields are copied into the list item.
                    val table = gson.fromJson<AuditOfflineData>(item.checklistQuestion, AuditOfflineData::class.java)

                    val data = AssignedChecklistData()
                    data.checklist_id = table.checklist_id
                    data.checklist_name = table.checklist_name
                    data.id = table.id
                    data.site_code = table.site_code
                    list.add(data)
                }
                val response = AssignedChecklistBySiteCodeResponse()
                response.data = list
                // The rows are wrapped as a 200 "success" reply, so the view handles offline data
                // through the same showAssignedChecklist path as server pages.
                val resp = AssignedChecklistBySiteCodeBaseResponse(200, "success", response)
                uiThread {
                    // The flag is set on the UI thread, the thread the offline branch of
                    // getAuditChecklistBySite reads it on.
                    isOfflineDataReturned = true
                    mView?.showAssignedChecklist(resp)
                }
            } else {
                uiThread {
                    Toast.makeText(mView?.context, "No Audit List Found", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The spinner is always shown. Offline, getOfflineAuditChecklistById dismisses it before its
     * background read.
     */
    override fun getChecklistById(id: Int, authToken: String) {

        mView?.showProgress()

        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!))
            ApiManager
                .getAuditCheckListQuestionById(id, authToken)
                .subscribe(
                    {
                        mView?.dismissProgress()
                        if (it.isSuccessful) {
                            Log.d("TEST", it.toString())
                            if (it.headers().get("Authorization") != null) {
                                mView!!.saveAuthToken(it.headers().get("Authorization")!!)

                            }
                            if (mView != null)
                                // A missing body passes null data to the view.
                                mView?.showAuditChecklistResponse(it.body()?.data)

                        } else {
                            val apiError = ErrorUtils.parseError(it)
                            if (apiError != null) {
                                GeneralErrorHandler(mView).onError(apiError)
                            }
                        }

                    },
                    GeneralErrorHandler(mView)
                )

        else {
            getOfflineAuditChecklistById(id)
        }
    }

    override fun getOfflineAuditChecklistById(id: Int) {
        val c = Calendar.getInstance().getTime()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c)
        val dbManager = DbManager(mView?.context!!)
        mView?.dismissProgress()
        val gson = Gson()
        doAsync {

            // The three cases are no stored row (toast), a row whose JSON parses to null (message
            // asking to sync), and a parsed row, which is converted for the view.
            val checkListDb = dbManager.getOfflineAuditChecklistById(id)
            if (checkListDb != null) {
                val table = gson.fromJson<AuditOfflineData>(checkListDb.checklistQuestion, AuditOfflineData::class.java)
                uiThread {
                    if (table != null) {
                        // The stored checklist is converted so the view receives it through the
                        // same showAuditChecklistResponse call as the online reply.
                        mView?.showAuditChecklistResponse(table.toAuditScoreChecklist())
                    } else {
                        mView?.showMessage("No Checklist found,Please go online and sync to get latest data")
                    }
                }
            } else {
                uiThread {
                    Toast.makeText(mView?.context!!, "No Offline Audit Checklist Found", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Unlike the two checklist requests, this one has no connectivity check or offline branch, so
     * it always calls the server.
     */
    override fun getAuditReport(authToken: String, siteId: Int, checklistId: Int, checklistType: Int) {

        mView?.showProgress()

        ApiManager
            .getAuditReport(authToken, siteId, checklistId, checklistType)
            .subscribe(
                {
                    mView?.dismissProgress()
                    if (it.isSuccessful) {
                        Log.d("TEST", it.toString())
                        if (it.headers().get("Authorization") != null) {
                            mView!!.saveAuthToken(it.headers().get("Authorization")!!)

                        }
                        if (mView != null)
                            mView?.showAuditReportResponse(it.body())

                    } else {
                        // Retrofit leaves body() null for an unsuccessful response, so the view is
                        // first given null and then the parsed error, if any, is reported.
                        if (mView != null)
                            mView?.showAuditReportResponse(it.body())

                        val apiError = ErrorUtils.parseError(it)
                        if (apiError != null) {
                            GeneralErrorHandler(mView).onError(apiError)
                        }
                    }

                },
                GeneralErrorHandler(mView)
            )
    }

}
