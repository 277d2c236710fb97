/*
 * Carries out the attendance contract for one employee and date. Local reads and writes run on a
 * background thread through DbManager and report back on the UI thread. Each server call puts its
 * parameters into a string map, creates a nonce, and hashes both with the token into a key sent
 * alongside the request. Progress is shown before the call and dismissed when a response arrives.
 * A successful response may carry a fresh Authorization header, which the view stores before it
 * receives the body.
 */
package com.alvivio.ui.attendance

import android.content.Context

import com.alvivio.R
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.Employee
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

import java.net.URLEncoder

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class EditAttendancePresenter : BaseMvpPresenterImpl<EditAttendanceContract.View>(), EditAttendanceContract.Presenter {

    override fun saveAddedEmployeeDetailsToDatabase(context: Context, employee: Employee) {
        // Writes in the background and reports nothing to the view, so the caller learns neither
        // success nor failure.
        doAsync {
            DbManager(context).saveSiteEmployeesList(employee)
        }
    }

    override fun saveOfflineAttendanceForEmployee(context: Context, employee: Employee, date: String, showAlert: Boolean) {
        doAsync {
            // showAlert decides the stored syncStatus: 0 when true, 2 when false. The view is told
            // only when showAlert is true and the database update returns true.
            if (showAlert) {
                employee.syncStatus = 0
            } else {
                employee.syncStatus = 2
            }
            val updateEmployeeAttendance = DbManager(context).updateEmployeeAttendance(employee, date)
            if (updateEmployeeAttendance) {
                if (showAlert) {
                    uiThread {
                        mView!!.showOfflineAttendanceSaveStatus()
                    }
                }
            }
        }

    }

    override fun loadOfflineEmployeeAttendance(context: Context, id: String, date: String) {

        doAsync {
            // The lookup runs off the main thread, and its result is passed to the view inside
            // uiThread because the view updates widgets.
            val employeeDetails = DbManager(context).employeeDetails(id, date)

            uiThread {
                mView!!.showOfflineEmployeeAttendance(employeeDetails)
            }
        }
    }


    override fun getEmployeeAttendance(authToken: String, siteId: Int, date: String, empId: Int, userId: Int, designationId: Int) {
        mView!!.showProgress()
        val requestDataMap = mutableMapOf<String, String>()
        // Parameters are signed as decimal strings, so empId 42 becomes "42".
        requestDataMap["employee_id"] = Integer.valueOf(empId).toString()
        requestDataMap["site_id"] = Integer.valueOf(siteId).toString()
        // The signed map holds the URL-encoded date, where a space becomes "+", while ApiManager
        // is passed the raw date string.
        val encodedCheckinDate = URLEncoder.encode(date, "UTF-8")
        requestDataMap["date"] = encodedCheckinDate
        requestDataMap["designation_id"] = Integer.valueOf(designationId).toString()

        val nonce = SilaUtils.createNonce()
        // The key is computed over the token without its "bearer " prefix, so "bearer abc" is
        // signed as "abc". The full token still goes to ApiManager.
        val sha1key = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), requestDataMap)

        // Network and stream errors go to the GeneralErrorHandler passed as the second argument of
        // subscribe.
        ApiManager.getEmployeeAttendance(siteId, authToken, date, empId, nonce, sha1key, userId, designationId)
            .subscribe({
                mView!!.dismissProgress()
                if (it.isSuccessful) {
                    val headerAuthToken = it.headers()["Authorization"]
                    if (headerAuthToken != null) {
                        mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                    }
                    mView?.showEmployeeAttendance(it.body()!!)
                } else {
                    // A failed status reaches GeneralErrorHandler only when its body parses.
                    // Otherwise only the progress is dismissed, unlike the save path, which falls
                    // back to a fixed message.
                    val parseError = ErrorUtils.parseError(it)
                    if (parseError != null) {
                        GeneralErrorHandler(mView).onError(parseError)
                    }
                }

            }, GeneralErrorHandler(mView))

    }


    override fun saveAttendanceForEmployee(
        authToken: String,
        siteId: Int,
        date: String,
        empId: Int,
        empSiteId: Int,
        attendance: Int,
        inTime: String,
        outTime: String,
        userId: Int
    ) {

        mView!!.showProgress()

        val requestDataMap = mutableMapOf<String, String>()

        val encodedInTime = URLEncoder.encode(inTime, "UTF-8")
        requestDataMap["time_in"] = encodedInTime
        val encodedOutTime = URLEncoder.encode(outTime, "UTF-8")
        requestDataMap["time_out"] = encodedOutTime
        requestDataMap["attendance"] = Integer.valueOf(attendance).toString()


        // The save request is signed the same way as the load request, over all seven parameters,
        // with the date and both times URL-encoded in the map but passed raw to ApiManager.
        val encodedCheckinDate = URLEncoder.encode(date, "UTF-8")
        requestDataMap["date"] = encodedCheckinDate
        requestDataMap["employee_id"] = Integer.valueOf(empId).toString()
        requestDataMap["employee_site_id"] = Integer.valueOf(empSiteId).toString()
        requestDataMap["site_id"] = Integer.valueOf(siteId).toString()

        val nonce = SilaUtils.createNonce()
        val sha1key = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), requestDataMap)

        ApiManager.saveAttendanceForEmployee(authToken, siteId, date, empId, empSiteId, attendance, inTime, outTime, nonce, sha1key, userId)
            .subscribe({
                mView!!.dismissProgress()
                if (it.isSuccessful) {
                    val headerAuthToken = it.headers()["Authorization"]
                    if (headerAuthToken != null) {
                        // The new token is stored before showAttendanceSaveStatus, so any request
                        // the view starts from that callback already uses it.
                        mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                    }
                    mView?.showAttendanceSaveStatus(it.body()!!)
                } else {
                    // An error body that can't be read, or carries no message, still tells the
                    // user that nothing was saved.
                    val parseError = ErrorUtils.parseError(it)
                    if (parseError != null && parseError.message().isNotEmpty()) {
                        GeneralErrorHandler(mView).onError(parseError)
                    } else {
                        mView?.showError(R.string.attendance_not_saved)
                    }
                }

            }, GeneralErrorHandler(mView))


    }


}
