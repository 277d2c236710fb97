/*
 * Declares the MVP contract for the site-home screen. Presenter methods start requests with an
 * auth token and, for most of them, site or user ids, paging values or a Context. View methods
 * take the loaded response models or, in four cases, no data at all. HomeActivity implements View
 * and keeps a SiteHomePresenter as its mPresenter.
 */
package com.alvivio.ui.site_home

import android.content.Context
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView
import com.alvivio.model.AuditOfflineBaseResponse

object SiteHomeContract {

    /**
     * Callbacks the presenter invokes with results; some take nullable lists, so implementers must
     * handle null bodies.
     */
    interface View : BaseMvpView {
        fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse)
        fun showListOfSites(userLoginData: ApiBaseResponse)
        fun showofflineonBoardingDesignations()
        fun showOfflineOnboardingBankList()
        fun showOfflineOnboardingReleationship(body: List<Releations>?)
        fun showOfflineOnboardingSitesList(body: List<SiteByUser>?)
        fun showOfflineSites()
        fun showSavedOfflineTickets(result: List<Ticket>)
        fun showSavedAssignUsersList(result: AssignUsersList)
        fun showSiteDetails(siteAttendanceDetails: SiteAttendanceDetailsBaseResponse)
        fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse)
        fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse)
        fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse)

    }

    /**
     * Requests the view asks the presenter to run, bound to this contract's View type through
     * BaseMvpPresenter.
     */
    interface Presenter : BaseMvpPresenter<SiteHomeContract.View> {
        fun siteSelection(authToken: String, site: Int, userId: Int)
        fun getSitesForUser(userId: String, authToken: String)
        fun loadOnBoardingEmpDesignations(token: String)
        fun saveOfflineOnboardingBankList(authToken: String, item: Int, pageNumber: Int)
        fun saveOfflineOnboardingReleationship(authToken: String)
        fun saveOfflineOnboardingSitesList(context: Context, authToken: String, id: Int)
        /**
         * Takes both a page number and an isLoadMore flag, so the implementation can tell paging
         * onward apart from a fresh load.
         */
        fun loadSiteEmployeesList(context:Context,authToken: String, siteId: Int, date: String, pageNumber: Int, isLoadMore: Boolean, userId: Int)
        /**
         * The date is passed as a String, so its format is set by the caller and the
         * implementation, not by this signature.
         */
        fun getSiteDetails(siteId: Int, authToken: String, date: String,userId:Int)
        fun getQrOfflineChecklist(authToken: String)
        fun getAuditOfflineChecklist(authToken: String)
        fun loadSiteAssignUsers(context:Context,authToken: String)
        fun loadSiteTickets(context:Context,authToken: String)
        /**
         * The only request that takes neither a token nor any other argument.
         */
        fun getSitesByUser()
    }
}
