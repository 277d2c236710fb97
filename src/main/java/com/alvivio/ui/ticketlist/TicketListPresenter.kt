/*
 * Loads site tickets from the API, or offline-created tickets from the local database, and hands
 * them to the attached view. getSiteTickets shows a progress message only for the first page and
 * stores any Authorization header the response carries. A failed further page is reported so the
 * view can drop its placeholder row. loadOfflineTickets queries the database on a background
 * thread and delivers the result on the UI thread.
 */
package com.alvivio.ui.ticketlist

import android.content.Context

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TicketListPresenter : BaseMvpPresenterImpl<TicketListContract.View>(), TicketListContract.Presenter {

    override fun getSiteTickets(data: HashMap<String, Any>, isLoad: Boolean, authToken: String) {
        // isLoad is true for further pages, which use the list's own spinner row instead of a
        // progress message.
        if (!isLoad) mView?.showProgress("Getting tickets")
        ApiManager.getSiteTickets(data, authToken).subscribe({
            mView?.dismissProgress()
            if (it.isSuccessful) {
                // When the response carries an Authorization header, its value is saved through
                // the view for later requests.
                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                }

                mView?.let { view ->
                    view.showSiteTickets(it.body()?.data!!)
                }
            } else {
                // A further page that fails takes its placeholder row away again.
                if (isLoad) mView?.showLoadMoreFailed()
                // If no error can be parsed from the response, the view shows nothing beyond the
                // closed progress.
                val mError = ErrorUtils.parseError(it)
                if (mError != null) {
                    GeneralErrorHandler(mView).onError(mError)
                }
            }
        }, {
            // Reached when the request itself fails rather than returning an error status.
            if (isLoad) mView?.showLoadMoreFailed()
            GeneralErrorHandler(mView).call(it)
        })
    }

    override fun loadOfflineTickets(context: Context, data: HashMap<String, Any>) {
        mView?.showProgress("Getting tickets")
        doAsync {
            // Offline tickets are limited to the site id stored under the "site_id" preference.
            val siteId = SharedPreferenceUtils.readString(context, "site_id")
            val tickets = DbManager(context).loadOfflineCreatedTickets(siteId, data)
            uiThread {
                mView?.dismissProgress()
                mView?.showOfflineTickets(tickets)
            }
        }
    }

}
