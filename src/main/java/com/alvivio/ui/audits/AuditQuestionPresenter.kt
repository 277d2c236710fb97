/*
 * Uploads a captured image through ApiManager and reports the result to the attached view. A
 * progress indicator is shown while the request runs.
 */
package com.alvivio.ui.audits

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import okhttp3.MultipartBody

class AuditQuestionPresenter : BaseMvpPresenterImpl<AuditQuestionContract.View>(),
    AuditQuestionContract.Presenter {
    override fun uploadCaptureImage(
        image: MultipartBody.Part,
        checklistId: Int,
        siteId: Int,
        authToken: String
    ) {

        // Progress is dismissed here only when a response arrives; stream errors go straight to
        // GeneralErrorHandler.
        mView?.showProgress()
        // The token comes first in this call, unlike in this method's own parameters.
        ApiManager.uploadQrcodeImages(authToken, image, checklistId, siteId)
            .subscribe({
                mView?.dismissProgress()
                when (it.isSuccessful) {
                    true -> mView?.getUploadResponse(it.body())
                    // A failed status is parsed into an error; if parsing yields null, nothing is
                    // reported.
                    false -> ErrorUtils.parseError(it)?.let { error ->
                        GeneralErrorHandler(mView).onError(
                            error
                        )
                    }
                }
            }, GeneralErrorHandler(mView))
    }
}
