/*
 * Defines the two sides of the login screen: the View callbacks that LoginPresenter calls with
 * each reply, and the Presenter requests that the activity makes.
 */
package com.alvivio.ui.login

import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeAuditOrNotBaseResponse
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object LoginContract {
    interface View : BaseMvpView {

        fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse)
        fun showEmployeeAuditOrNot(employeeAuditOrNotBaseResponse: EmployeeAuditOrNotBaseResponse)
        fun changePasswordResponse()
        fun showLoginStatus(loginResponse: ApiBaseResponse)
    }

    interface Presenter : BaseMvpPresenter<View> {

        /**
         * authToken carries the "bearer " prefix; the presenter strips it only when computing the
         * hash.
         */
        fun siteSelection(
            authToken: String,
            site: Int,
            userId: Int
        )
        fun getEmployeeAuditOrNot(
            authToken: String
        )
        fun login(email: String, password: String)
        fun changePassword(
            authToken: String,
            oldPassword: String,
            newPassword: String,
            userId: String,
            data: HashMap<String, String>

        )
    }
}
