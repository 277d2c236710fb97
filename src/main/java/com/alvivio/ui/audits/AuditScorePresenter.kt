/*
 * Requests the audit report download for the score screen. Without a connection it only shows a
 * message; otherwise it shows progress, calls the API and dismisses the progress when a response
 * arrives. A successful response first saves any Authorization header as the new token, then
 * passes the body to auditDownloadResponse. An error response or a thrown error goes to
 * GeneralErrorHandler.
 */
package com.alvivio.ui.audits

import android.util.Log
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

class AuditScorePresenter : BaseMvpPresenterImpl<AuditScoreContract.View>(),
    AuditScoreContract.Presenter {
    override fun getAuditReportDownload(auditScoreId: Int, token: String) {
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
            mView?.showProgress(("downloading...."))
            ApiManager.getAuditReportDownload(token, auditScoreId).subscribe(
                {
                    mView?.dismissProgress()
                    if (it.isSuccessful) {

                        "LINK:${it.body()?.data.toString()}"
                        Log.e("NASIRRRR", "LINK:${it.body()?.data}")

                        if (it.headers()["Authorization"] != null)
                            mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                        mView?.auditDownloadResponse(it.body())
                    } else {
                        val error = ErrorUtils.parseError(it)
                        // An error body that cannot be parsed is dropped without any message.
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }
                },
                GeneralErrorHandler(mView)
            )
        } else {
            mView!!.showMessage("No Internet!!")
        }
    }

}
