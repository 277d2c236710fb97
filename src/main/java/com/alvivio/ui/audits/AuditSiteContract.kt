/*
 * Pairs a view that receives a possibly null list of SiteByUser with a presenter that loads sites
 * either offline or by page, user, item count and progress flag.
 */
package com.alvivio.ui.audits

import com.alvivio.model.SiteByUser
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AuditSiteContract {
    interface View : BaseMvpView {
        fun showSiteByUser(siteByUserResponse: List<SiteByUser>?)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getOfflineSites()

        fun getSitesByUser(
            authToken: String,
            page: Int,
            userId: Int,
            itemCount: Int,
            doShowProgress: Boolean
        )
    }
}
