/*
 * Pairs the designation picker's view with its presenter: the presenter loads a site's
 * designations for a user, and the view receives either the list or the failure.
 */
package com.alvivio.ui.employee

import com.alvivio.model.DesignationBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object DesignationContract {

    interface View : BaseMvpView {
        fun showSiteDesignationList(designation: DesignationBaseResponse)

        fun noDesignationsFound(throwable: Throwable)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadSiteDesignationList(authToken: String, siteId: Int, userId: Int)
    }
}
