/*
 * Uploads a captured checklist image for a site and reports the result to the view. Progress is
 * shown first and dismissed when any HTTP response arrives. A successful body is passed to the
 * view, and an error body is parsed and routed to the shared error handler.
 */
package com.alvivio.ui.checklist

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl

import okhttp3.MultipartBody

class QuestionPresenter : BaseMvpPresenterImpl<QuestionContract.View>(), QuestionContract.Presenter {
    override fun uploadCaptureImage(image: MultipartBody.Part, checklistId: Int, siteId: Int, token: String) {

        mView?.showProgress()
        ApiManager.uploadQrcodeImages(token, image, checklistId, siteId)
            .subscribe({ response ->
                mView?.dismissProgress()
                if (response.isSuccessful) {
                    mView?.getUploadResponse(response.body())
                } else {
                    val error = ErrorUtils.parseError(response)
                    // A failed response whose error body cannot be parsed only dismisses progress;
                    // the view gets no error.
                    if (error != null)
                        GeneralErrorHandler(mView).onError(error)
                }
            }, GeneralErrorHandler(mView))
    }

}
