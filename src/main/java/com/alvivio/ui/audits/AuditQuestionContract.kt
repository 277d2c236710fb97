/*
 * Pairs the question screen's upload callback with the presenter call that uploads a captured
 * image.
 */
package com.alvivio.ui.audits

import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView
import okhttp3.MultipartBody

object AuditQuestionContract {
    interface View : BaseMvpView {
        /**
         * Receives the body of a successful upload, which may be null.
         */
        fun getUploadResponse(body: UploadImageResponse?)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun uploadCaptureImage(
            image: MultipartBody.Part, checklistId: Int, siteId: Int,
            token: String
        )
    }
}
