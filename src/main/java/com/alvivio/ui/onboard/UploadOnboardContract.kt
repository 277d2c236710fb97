/*
 * Pairs request methods on the Presenter, each taking the auth token, with result callbacks on the
 * View. The fragment in this package calls getBankdetails and getAllEmployeeReleations, and it
 * fills its bank and relation dropdowns in getBankListResponse and getEmployeeReleationsresponse.
 */
package com.alvivio.ui.onboard

import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView
import okhttp3.MultipartBody

class UploadOnboardContract {
    interface View : BaseMvpView {
        fun getEmployeeUploadDetails(body: UploadImageResponse?)
        fun getDesignationResponse(body: EmployeeDesignationResponse?)
        fun getBankListResponse(body: BankDetailsBaseResponse?)
        /**
         * The list is null when no site is assigned.
         */
        fun getSiteListResponse(body: List<SiteByUser>?)
        /**
         * Unlike the other callbacks, body is non-nullable here, so the fragment reads body.data
         * without a null check.
         */
        fun getEmployeeReleationsresponse(body: EmployeeReleationShipResponse)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun uploadEmployeeDetails(authToken: String, image: MultipartBody.Part)
        fun getDesignationBySiteId(authToken: String, id: Int)
        fun getBankdetails(authToken: String, item: Int, pageNumber: Int)
        fun getAllsitesList(authToken: String)
        fun getAllEmployeeReleations(authToken: String)

    }
}
