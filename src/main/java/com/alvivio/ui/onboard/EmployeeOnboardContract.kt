/*
 * Pairs the onboarding screen with its presenter: the view asks for details to be fetched or
 * saved, and the presenter answers through the view callbacks.
 */
package com.alvivio.ui.onboard

import android.content.Context
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

class EmployeeOnboardContract {

    interface Presenter: BaseMvpPresenter<View> {
        fun getEmployeeOnboardingDetails(employeeId:Int)
        /**
         * Called from the last step with the one object that all three steps fill in.
         */
        fun saveEmployeeOnboardingDetails(data: EmployeeOnboardingDetails, context: Context)
    }

    interface View: BaseMvpView{
        fun getEmployeeOnboardingResponse(body: ApiBaseResponse?)
        fun onEmployeeDetailsResponse(response: EmployeeDetailsResponse?)
        /** An image upload or the save failed, so the details may be submitted again. */
        fun onEmployeeOnboardingFailed()

    }
}
