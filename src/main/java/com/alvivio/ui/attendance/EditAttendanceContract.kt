/*
 * Pairs the attendance screen's view and presenter interfaces. The presenter loads or saves one
 * employee's attendance for a date, either from the server using an auth token and site, employee
 * and user ids, or from local storage through a Context. It answers through the View callbacks:
 * showEmployeeAttendance and showAttendanceSaveStatus for server calls, and the two offline
 * callbacks for local ones.
 */
package com.alvivio.ui.attendance

import android.content.Context

import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.Employee
import com.alvivio.model.EmployeeAttendance
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object EditAttendanceContract {

    interface View : BaseMvpView {
        fun showAttendanceSaveStatus(apiBaseResponse: ApiBaseResponse)
        fun showEmployeeAttendance(employeeAttendance: EmployeeAttendance)
        fun showOfflineEmployeeAttendance(employee: Employee)
        fun showOfflineAttendanceSaveStatus()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getEmployeeAttendance(authToken: String, siteId: Int, date: String, empId: Int, userId: Int, designationId: Int)
        fun saveAttendanceForEmployee(authToken: String, siteId: Int, date: String, empId: Int, empSiteId: Int, attendance: Int, inTime: String, outTime: String, userId: Int)
        fun saveOfflineAttendanceForEmployee(context: Context, employee: Employee, date: String, showAlert: Boolean)
        fun loadOfflineEmployeeAttendance(context: Context, id: String, date: String)
        fun saveAddedEmployeeDetailsToDatabase(context: Context, employee: Employee)
    }
}
