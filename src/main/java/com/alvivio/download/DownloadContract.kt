/*
 * MVP contract for the offline download screen. The Presenter loads or saves one data set per
 * method and reports back through a matching View method. The View implementation starts the next
 * Presenter call from each callback, so the download order is set there rather than in this
 * contract.
 */
package com.alvivio.download

import android.content.Context
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView
import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

object DownloadContract {

    /**
     * Each show method marks the end of one download step; some carry the saved data and some
     * carry nothing.
     */
    interface View : BaseMvpView {

        fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse)
        fun showSavedAssignUsersList(result: AssignUsersList)
        fun showSavedOfflineTickets(result: List<Ticket>)
        fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse)
        fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse)
        fun showOfflineSiteUser()
        fun showOfflineOnboardingSitesList(body: List<SiteByUser>?)
        fun showofflineonBoardingDesignations()
        fun showOfflineOnboardingBankList()
        fun showOfflineOnboardingReleationship(body: List<Releations>?)
    }

    /**
     * The inputs differ between steps: some loaders take a Context and auth token, some take only
     * a token, and getSitesByUser takes nothing.
     */
    interface Presenter : BaseMvpPresenter<View> {
        /**
         * pageNumber and isLoadMore support paged loading; the download screen starts with page 1
         * and isLoadMore false.
         */
        fun loadSiteEmployeesList(context: Context, authToken: String, siteId: Int, date: String, pageNumber: Int,isLoadMore:Boolean)
        fun loadSiteAssignUsers(context: Context, authToken: String)
        fun loadSiteTickets(context: Context, authToken: String)
        fun getQrOfflineChecklist(authToken: String)
        fun saveQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse, authToken: String)
        fun getAuditOfflineChecklist(authToken: String)
        fun saveAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse)
        fun saveOfflineSites(siteByUserResponse: SiteByUserResponse)
        fun getSitesByUser()
        fun saveOfflineOnboardingSitesList(context: Context, authToken: String, id: Int)
        fun loadOnBoardingEmpDesignations(token: String)
        /**
         * DownloadEmployeesActivity passes 10 as item and 1 as pageNumber.
         */
        fun saveOfflineOnboardingBankList(authToken: String, item: Int, pageNumber: Int)
        fun saveOfflineOnboardingReleationship(authToken: String)
    }
}
