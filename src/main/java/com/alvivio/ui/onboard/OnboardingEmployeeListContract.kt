/*
 * Pairs the onboarding list screen's callbacks with the presenter requests that produce them: list
 * pages and single-employee details.
 */
package com.alvivio.ui.onboard

import android.content.Context

import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.OnBoardingDetails
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

class OnboardingEmployeeListContract {

    interface View : BaseMvpView {
        fun getOnboardingEmployeesListResponse(data: OnBoardingDetails)
        fun onEmployeeDetailsResponse(response: EmployeeDetailsResponse?)
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * data is the page query map; the token is sent as given.
         */
        fun getAllOnboardingEmployeeList(
            context: Context,
            data: HashMap<String, Any>,
            isLoading: Boolean,
            token: String
        )
        fun getEmployeeOnboardingDetails(employeeId: Int)
    }

}
