/*
 * Declares the MVP contract for ticket creation. The presenter can create a ticket online with an
 * auth token or offline with the assigned user's name and site code. It can also load a site's
 * assignable employees online, page by page, or offline by site id. The view receives each outcome
 * through its own callback.
 */
package com.alvivio.ui.createticket

import android.content.Context

import com.alvivio.model.AssignUserItem
import com.alvivio.model.TicketDetailsResponse
import com.alvivio.model.UserData
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object CreateTicketContract {
    interface View : BaseMvpView {
        fun showCreateTicketStatus(createTicketResponse: TicketDetailsResponse)
        fun showSiteEmployeesList(employeeBaseResponse: UserData)
        fun showOfflineAssignUsers(result: List<AssignUserItem>)
        fun offlineTicketStatus()
        fun showLoadMoreFailed()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun CreateTicket(
            context: Context,

            authToken :String,
            issue: String,
            userId: Int,
            priority: Int,
            attachement: String,
            subloactionId: Int,
            ticketType: Int,
            endDate: String,
            siteId: Int
        )
        /**
         * Takes no auth token, but adds assignUserName and siteCode, which the online CreateTicket
         * does not take.
         */
        fun CreateTicketOffline(
            context: Context,
            issue: String,
            userId: Int,
            priority: Int,
            attachement: String,
            subloactionId: Int,
            ticketType: Int,
            endDate: String,
            assignUserName:String,
            siteCode:String,
            siteId: Int
        )
        /**
         * pageNumber and isLoadMore let the caller ask for a further page instead of the first
         * one; the date may be null.
         */
        fun loadSiteEmployeesList(context: Context, authToken: String, siteId: Int, date: String?, pageNumber: Int, isLoadMore: Boolean, siteCode: String)
        fun loadOfflineAssignUsers(context: Context, siteId: Int)
    }
}
