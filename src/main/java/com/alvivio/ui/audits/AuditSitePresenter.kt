/*
 * Loads a user's audit sites and hands them to the view. The sites come from the server when a
 * connection is available and from the local database otherwise. getSitesByUser signs the page,
 * user and item-count values with a fresh nonce, saves any refreshed Authorization header and
 * turns the response data into SiteByUser objects. Offline, getOfflineSites parses stored rows on
 * a background thread and reports back on the UI thread. Both paths need an attached view, since
 * its context is read with !!.
 */
package com.alvivio.ui.audits

import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.SiteByUser
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.alvivio.model.SiteByUserResponse

class AuditSitePresenter :
    BaseMvpPresenterImpl<AuditSiteContract.View>(), AuditSiteContract.Presenter {
    override fun getSitesByUser(authToken: String, page: Int, userId: Int, itemCount: Int, doShowProgress: Boolean) {
        if (doShowProgress) mView?.showProgress()
        val dataParams = mutableMapOf<String, String>()
        dataParams["page"] = page.toString()
        dataParams["user_id"] = userId.toString()
        dataParams["items"] = itemCount.toString()
        val nonce = SilaUtils.createNonce()
        // The signature covers the same three values the request sends, but the token is signed
        // with its "bearer " prefix removed, so "bearer abc" is signed as "abc" while the full
        // token goes to the API call.
        val sha1PassByUser = SilaUtils.getSha1Key(dataParams = dataParams, nonce = nonce, authToken = authToken.replace("bearer ", ""))
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
          val  getSitebyUserResponseObservable = ApiManager.getSiteByUser(authToken, nonce, sha1PassByUser, page, itemCount, userId)
            getSitebyUserResponseObservable.subscribe({ response ->
                if (doShowProgress) mView?.dismissProgress()
                if (response.isSuccessful) {
                    if (response.headers()["Authorization"] != null) {
                        mView!!.saveAuthToken(response.headers()["Authorization"]!!)
                    }
                    // The check below compares against the toString form of data, which looks like
                    // {key=value}, not against JSON text.
                    val jsonString = response.body()?.data.toString()
                    // The server sends this message instead of a site list when no location is assigned
                    if (jsonString == "{message=Location has not Assigned to User Groups}"){
                        mView?.showSiteByUser(null)
                    } else {
                        val sitesType = object : TypeToken<ArrayList<SiteByUser>>() {
                        }.type
                        // Data is written back to JSON and read again with an
                        // ArrayList<SiteByUser> TypeToken, because otherwise the element type is
                        // erased and Gson could not build typed sites.
                        val sites: List<SiteByUser> = Gson().fromJson<List<SiteByUser>>(Gson().toJson(response.body()?.data).toString(), sitesType)
                        mView?.showSiteByUser(sites)
                    }
                } else {
                    val error = ErrorUtils.parseError(response)
                    // An error body that cannot be parsed gives null and is dropped without any
                    // message.
                    if (error != null) {
                        GeneralErrorHandler(mView).onError(error)
                    }
                }
            }, GeneralErrorHandler(mView))
        } else {
            getOfflineSites()
        }
    }

    override fun getOfflineSites() {
        mView?.dismissProgress()
        val gson = Gson()
        val dbAuditManager =  DbManager(context = mView?.context!!)
        val siteByUserPagination = SiteByUserResponse(200, "success")
        doAsync {
            val sitetable = dbAuditManager.getOfflineSites()
            val list = ArrayList<SiteByUser>()
            for (siteByUser in sitetable) {
               // Each stored row holds one site as JSON in its checklistQuestion field.
               val site = gson.fromJson(siteByUser.checklistQuestion, SiteByUser::class.java)
                list.add(site)
            }
            siteByUserPagination.data = list
            // An empty table shows a toast and skips showSiteByUser, so the view keeps whatever
            // list it had.
            if (sitetable.isNotEmpty()) {
                uiThread {
                    mView?.showSiteByUser(siteByUserPagination.data as MutableList<SiteByUser>)
                }
            } else {
                uiThread {
                    Toast.makeText(mView?.context!!, "No Sites Found", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
