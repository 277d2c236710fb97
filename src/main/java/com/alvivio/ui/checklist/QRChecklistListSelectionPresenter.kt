/*
 * Runs the two network requests for the checklist screens and routes their results to the view.
 * Each method may show progress, then checks connectivity and subscribes to an ApiManager call. On
 * success it first saves any Authorization response header as the new token, then hands the body
 * to the view. Unsuccessful responses go through ErrorUtils.parseError to GeneralErrorHandler, and
 * stream errors go to a GeneralErrorHandler directly. With no connection it dismisses progress and
 * shows a message without calling the API.
 */
package com.alvivio.ui.checklist

import android.util.Log
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

class QRChecklistListSelectionPresenter : BaseMvpPresenterImpl<QRChecklistListSelectionContract.View>(),
        QRChecklistListSelectionContract.Presenter {
    override fun getQRChecklistByUserType(authToken: String, doShowProgress: Boolean) {
        if (doShowProgress) {
            mView?.showProgress()
        }
        // The map is empty, so the signature covers only the nonce and the token.
        val params = mutableMapOf<String, String>()
        val nonce = SilaUtils.createNonce()
        // Signs the token without its exact lowercase "bearer " prefix, for example "bearer abc"
        // becomes "abc", while the API call still gets the full token.
        val sha1 = SilaUtils.getSha1Key(nonce, authToken.replace("bearer ", ""), params)

        // The !! throws if the view is detached at call time.
        if (SilaUtils.isInternetConnectionAvailable(mView?.getContext()!!)) {
            ApiManager.getQRChecklistByUserType(authToken, nonce, sha1)
                    .subscribe({

                        // Progress is dismissed only if this call showed it, matching the check on
                        // doShowProgress above.
                        if (doShowProgress) {
                            mView?.dismissProgress()
                        }

                        if (it.isSuccessful) {
                            // The rotated token from the response header replaces the stored one
                            // before the view gets the data.
                            if (it.headers()["Authorization"] != null) {
                                mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                            }

                            // The !! throws if a successful response has no body.
                            mView?.showQRChecklistListByUserTypeResponse(it.body()!!)

                        } else {
                            val error = ErrorUtils.parseError(it)
                            // If the error cannot be parsed, nothing further is reported; progress
                            // has already been dismissed above.
                            if (error != null) {
                                GeneralErrorHandler(mView).onError(error)
                            }
                        }

                    }, GeneralErrorHandler(mView))
        } else {
            if (doShowProgress) {
                mView?.dismissProgress()
            }
            mView!!.showMessage("No Internet Connected")
        }
    }

    override fun getQRSelectedChecklistByChecklistId(checklistId: Int, authToken: String) {

        // Progress is always shown here, unlike the list request, which lets the caller choose.
        mView?.showProgress()
        if (SilaUtils.isInternetConnectionAvailable(mView?.getContext()!!)) {
            // This call sends no nonce or signature, only the raw token.
            ApiManager.getQRChecklistByChecklistId(checklistId, authToken)
                    .subscribe({

                        mView?.dismissProgress()
                        if (it.isSuccessful) {

                            Log.d("TEST", "" + it.toString())
                            if (it.headers()["Authorization"] != null) {
                                mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                            }
                            // The body is forwarded even when null.
                            mView?.showQRChecklistByChecklistIdResponse(it.body())
                        } else {
                            val error = ErrorUtils.parseError(it)
                            if (error != null) {
                                GeneralErrorHandler(mView).onError(error)
                            }
                        }

                    }, GeneralErrorHandler(mView))
        } else {
            // Progress is dismissed before the message, so the indicator never stays on when
            // offline.
            mView?.dismissProgress()
            mView!!.showMessage("No Internet Connected")
        }
    }


}
