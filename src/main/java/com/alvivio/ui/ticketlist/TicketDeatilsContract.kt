/*
 * Defines the contract for a ticket-details screen as a pair of interfaces. The Presenter fetches
 * or loads a ticket by id and adds or saves comments, online or offline. The View takes the
 * outcomes through callbacks that receive a possibly null Ticket.
 */
package com.alvivio.ui.ticketlist

import android.content.Context

import com.alvivio.model.Ticket
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object TicketDeatilsContract {
    interface View : BaseMvpView {
        fun showTicketDetailsResponse(body: Ticket?)
        fun showTicketCommentResponse(body: Ticket?)
        fun showOfflineCommentresponse()
        fun showOfflineTicketResult(body: Ticket?)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getTicketDetailsById(ticketId: Int, token: String, context: Context)
        /**
         * The online path takes an auth token and user id, while saveCommentOffline needs only the
         * comment, ticket and status.
         */
        fun addCommentToTicket(ticketId: Int, globalStatus: Int, comment: String, authToken: String, userId: String, context: Context)
        fun loadOfflineTicketById(ticketId: Int, context: Context)
        fun saveCommentOffline(context: Context, comment: String, ticketId: Int, globalStatus: Int)
    }
}
