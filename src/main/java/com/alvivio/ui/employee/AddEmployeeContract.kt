/*
 * MVP contract for the add-employee screen. The presenter fetches or searches paged employee lists
 * for a site and assigns an employee to a site. The view gets the list or status response back.
 */
package com.alvivio.ui.employee

import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AddEmployeeContract {
    interface View : BaseMvpView {
        fun showAllEmployeesList(employeeBaseResponse: EmployeeBaseResponse)
        fun showAddEmployeeStatus(apiBaseResponse: ApiBaseResponse)
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * isLoadMore tells a first page apart from a later page, so the view knows whether to
         * append or replace the list.
         */
        fun loadAllEmployeesList(
            authToken: String,
            siteID: Int,
            pageNumber: Int,
            isLoadMore: Boolean,
            userId: Int
        )

        /**
         * The result comes back through View.showAddEmployeeStatus.
         */
        fun addEmployeeToSite(
            authToken: String,
            empID: Int,
            siteID: Int,
            designationId: Int,
            userId: Int
        )

        /**
         * Works like loadAllEmployeesList but filters the list by query.
         */
        fun searchAllEmployeesList(
            authToken: String,
            siteID: Int,
            pageNumber: Int,
            query: String,
            isLoadMore: Boolean,
            userId: Int
        )
    }
}
