/*
 * MVP contract for the question screen: the presenter uploads a captured image as a multipart
 * part, and the view receives the upload response.
 */
package com.alvivio.ui.checklist

import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

import okhttp3.MultipartBody

object QuestionContract {
    interface View : BaseMvpView{
        fun getUploadResponse(body: UploadImageResponse?)
    }

    interface Presenter : BaseMvpPresenter<View>{
        fun uploadCaptureImage(image: MultipartBody.Part, checklistId: Int, siteId: Int, token: String)
    }
}
