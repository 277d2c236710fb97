/*
 * Fetches onboarding employee data through ApiManager and forwards it to the view. Each successful
 * response first stores any Authorization header through saveAuthToken and then passes on the
 * body. Failed responses are parsed by ErrorUtils and passed to GeneralErrorHandler, which also
 * receives stream errors. The list request takes its token from the caller, while the details
 * request reads "auth_token" from shared preferences.
 */
package com.alvivio.ui.onboard

import android.content.Context
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import java.util.HashMap

class OnboardingEmployeeListPresenter : BaseMvpPresenterImpl<OnboardingEmployeeListContract.View>(),
    OnboardingEmployeeListContract.Presenter {

  override fun getAllOnboardingEmployeeList(context: Context, data: HashMap<String, Any>,
                                        isLoading: Boolean, token: String) {
    try {
      // When isLoading is true, no progress is shown, but dismissProgress still runs on every
      // response.
      if (!isLoading)
        mView?.showProgress("Getting details")
      ApiManager.getOnboardingEmployeeList(token, data)
          .subscribe ({ response ->
            mView?.dismissProgress()
            if (response.isSuccessful) {
              // A token returned in the header replaces the stored one before the data reaches the
              // view.
              if (response.headers()["Authorization"] != null)
                mView!!.saveAuthToken(response.headers()["Authorization"]!!)
              val body = response.body()
              // A null body or null data ends the call without any view callback or error message.
              body?.let { mResponse ->
                if (mResponse.data != null)
                  mView?.getOnboardingEmployeesListResponse(mResponse.data!!)
              }

            } else {
              val error = ErrorUtils.parseError(response)
              error?.let {
                GeneralErrorHandler(mView).onError(it)
              }
            }
          }, GeneralErrorHandler(mView))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }


  override fun getEmployeeOnboardingDetails(employeeId: Int) {
    // With no connection, no request is made and the view is not told anything.
    if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
      mView?.showProgress("Fetching Employee Details")
      val token = SharedPreferenceUtils.readString(mView?.context, "auth_token")
      ApiManager.getOnBoardingEmployeeDetails(token, employeeId)
          .subscribe({ response ->
            mView?.dismissProgress()
            if (response.isSuccessful) {
              if (response.headers()["Authorization"] != null)
                mView!!.saveAuthToken(response.headers()["Authorization"]!!)
              mView?.onEmployeeDetailsResponse(response.body())
            } else {
              val error = ErrorUtils.parseError(response)
              error?.let {
                GeneralErrorHandler(mView).onError(it)
              }
            }
          }, GeneralErrorHandler(mView))
    }
  }
}
