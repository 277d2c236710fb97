package com.alvivio.ui.audits

import com.alvivio.model.AuditDownloadResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AuditScoreContract {
    interface View : BaseMvpView {
        /**
         * Receives the audit report download response.
         */
        fun auditDownloadResponse(response: AuditDownloadResponse?)

    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * Requests the audit report download for an audit score using the auth token.
         */
        fun getAuditReportDownload(auditScoreId: Int, token: String)


    }
}
