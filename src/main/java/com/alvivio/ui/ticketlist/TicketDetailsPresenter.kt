/*
 * Presenter for the ticket details screen that loads a ticket and posts comments through
 * ApiManager, then mirrors the outcome into local storage through DbManager. Each online call
 * shows progress, subscribes to the API result, and on success does its database writes inside
 * doAsync before passing the result to mView in uiThread. The offline methods skip the network and
 * only read or write DbManager. All view calls go through the nullable mView inherited from
 * BaseMvpPresenterImpl.
 */
package com.alvivio.ui.ticketlist

import android.content.Context

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.CommentItem
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TicketDetailsPresenter : BaseMvpPresenterImpl<TicketDeatilsContract.View>(), TicketDeatilsContract.Presenter {

    override fun getTicketDetailsById(id: Int, authToken: String, context: Context) {

        mView?.showProgress()

        ApiManager.getTicketDetailsById(id, authToken).subscribe({
            mView?.dismissProgress()
            if (it.isSuccessful) {
                val data = it.body()?.data

                // When the response carries an Authorization header, its value is handed to the
                // view to store before the ticket data is processed.
                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                }

                // The body is read into data before this block, and the view receives it only
                // after the local status check and update have finished.
                doAsync {

                    // A locally stored ticket still in status 1 is moved to status 2
                    val offlineResponse = DbManager(context).getOfflineTicketById(id)
                    val status = offlineResponse?.status

                    // No update happens when there is no local record or its status is anything
                    // but 1; for example, a stored status of 0 or 2 leaves the row unchanged.
                    if (offlineResponse != null && status != null && status == 1) {
                        DbManager(context).updateTicketStatus(2, id, 2)
                    }

                    uiThread {
                        mView?.showTicketDetailsResponse(data)
                    }
                }
            } else {
                // For a non-successful response the error is parsed from the response, and nothing
                // is reported when parsing yields null, though progress has already been dismissed
                // above.
                val error = ErrorUtils.parseError(it)

                if (error != null)
                    GeneralErrorHandler(mView).onError(error)

            }

        }, GeneralErrorHandler(mView))
    }

    override fun addCommentToTicket(id: Int, status: Int, comment: String, authToken: String, userId: String, context: Context) {

        mView?.showProgress()

        // userId is converted with toInt, which throws NumberFormatException for a non-numeric
        // string before any request is made.
        ApiManager.saveCommentToTicket(id, status, comment, authToken, userId.toInt()).subscribe({

            mView?.dismissProgress()
            if (it.isSuccessful) {

                if (it.headers().get("Authorization") != null) {
                    mView!!.saveAuthToken(it.headers().get("Authorization")!!)
                }

                // The response is kept in data so its body can be read later inside uiThread.
                val data = it

                // SAVE NEW COMMENT TO DATABASE
                doAsync {

                    val username = SharedPreferenceUtils.readString(context, "user_name")
                    val commentItem = CommentItem()
                    commentItem.comment = comment
                    commentItem.created_at = SilaUtils.getCurrentDateAndTimeFormate()
                    commentItem.user_identity = 1
                    commentItem.commented_by = username
                    // This record matches the one built in saveCommentOffline except that
                    // sync_status is 2 here and 0 there.
                    commentItem.sync_status = 2
                    DbManager(context).saveCommentforTicket(commentItem, id, status)
                    // A second timestamp is taken, so it can differ slightly from created_at.
                    val currentTimeStamp = SilaUtils.getCurrentDateAndTimeFormate()
                    DbManager(context).updateTicket(currentTimeStamp, id)

                    uiThread {
                        mView?.showTicketCommentResponse(data.body()?.data)
                    }
                }

            } else {
                val error = ErrorUtils.parseError(it)
                if (error != null)
                    GeneralErrorHandler(mView).onError(error)
            }

        }, GeneralErrorHandler(mView))

    }

    override fun saveCommentOffline(context: Context, comment: String, ticketId: Int, ticketStatus: Int) {

        doAsync {
            val username = SharedPreferenceUtils.readString(context, "user_name")

            val commentItem = CommentItem()
            commentItem.comment = comment
            commentItem.created_at = SilaUtils.getCurrentDateAndTimeFormate()
            commentItem.user_identity = 1
            commentItem.commented_by = username
            commentItem.sync_status = 0
            DbManager(context).saveCommentforTicket(commentItem, ticketId, ticketStatus)
            val currentTimeStamp = SilaUtils.getCurrentDateAndTimeFormate()
            DbManager(context).updateTicket(currentTimeStamp, ticketId)

            uiThread {
                mView?.showOfflineCommentresponse()
            }
        }
    }

    override fun loadOfflineTicketById(id: Int, context: Context) {

        doAsync {
            var ticketResponse = DbManager(context).getOfflineTicketById(id)
            val commentResponse = DbManager(context).loadOfflineCommentsById(id)
            val status = ticketResponse?.status
            if (ticketResponse != null && status != null && status == 1) {
                // The first argument is 1 here, against 2 in getTicketDetailsById, and the ticket
                // is read again so the view gets the row as stored after the update.
                DbManager(context).updateTicketStatus(1, id, 2)
                ticketResponse = DbManager(context).getOfflineTicketById(id)
            }
            uiThread {
                // Comments are attached on the UI thread; if no ticket was found, the safe call
                // skips this and the view receives null.
                ticketResponse?.comment = commentResponse
                mView?.showOfflineTicketResult(ticketResponse)
            }
        }
    }
}
