/*
 * Pairs the presenter's two requests, the assigned list and one checklist by id, with the view
 * callbacks that receive their results.
 */
package com.alvivio.ui.checklist

import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.model.QRChecklistBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object QRChecklistListSelectionContract {


    interface Presenter : BaseMvpPresenter<View> {
        fun getQRChecklistByUserType(authToken: String, doShowProgress: Boolean)
        /**
         * authToken carries the auth token as read from shared preferences.
         */
        fun getQRSelectedChecklistByChecklistId(checklistId: Int, authToken: String)

    }

    interface View : BaseMvpView {
        /**
         * Receives a non-null body, because the presenter asserts it before calling.
         */
        fun showQRChecklistListByUserTypeResponse(qRChecklistDataModelBaseResponse: QRChecklistBaseResponse)
        /**
         * May receive null when a successful response carries no body.
         */
        fun showQRChecklistByChecklistIdResponse(qRChecklistTimeResponse: QRChecklistTimeResponse?)

    }
}
