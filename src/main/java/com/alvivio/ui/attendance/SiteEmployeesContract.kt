/*
 * Sets out the MVP contract for the site employees screen. The presenter loads one page of a
 * site's employees for a date, loads a page filtered by a search query, or loads an offline list
 * for a date. It reports back through the view's two display callbacks.
 */
package com.alvivio.ui.attendance

import android.content.Context

import com.alvivio.model.Employee
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object SiteEmployeesContract {

    interface View : BaseMvpView {
        fun showSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse)
        fun showOfflineEmployeesList(employeesList: List<Employee>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadSiteEmployeesList(authToken: String, siteId: Int, date: String, pageNumber: Int, isLoadMore: Boolean, userId: Int)
        fun searchSiteEmployeesList(authToken: String, siteId: Int, date: String, pageNumber: Int, query: String, isLoadMore: Boolean, userId: Int)
        fun loadOfflineEmployeesList(context: Context, date: String)
    }
}
