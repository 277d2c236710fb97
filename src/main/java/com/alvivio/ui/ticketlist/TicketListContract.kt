/*
 * Declares the view and presenter pair for the ticket list: the view receives online pages,
 * offline tickets or a failed further page, and the presenter loads them.
 */
package com.alvivio.ui.ticketlist

import android.content.Context

import com.alvivio.model.TicketItem
import com.alvivio.model.TicketList
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object TicketListContract {

    interface View: BaseMvpView {
        fun showSiteTickets(response: TicketList)
        fun showOfflineTickets(result: List<TicketItem>)
        fun showLoadMoreFailed()
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun getSiteTickets(data: HashMap<String, Any>, isLoading: Boolean, authToken: String)
        fun loadOfflineTickets(context: Context, data: HashMap<String, Any>)
    }
}
