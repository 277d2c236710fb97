/*
 * Declares the audit summary contract. The presenter saves a scored checklist for a site, or
 * stores an offline summary body with a sync status. The view is handed a possibly null
 * ScoreResponse to show.
 */
package com.alvivio.ui.audits

import android.content.Context
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AuditSummaryContract {

    interface Presenter : BaseMvpPresenter<View> {
        fun saveCheckListSummary(context: Context, checklistResponse: AuditScoreChecklist?, siteId: Int)
        fun saveOfflineAuditSummaryBody(id: Int, jsonBody: String, syncStatus: Int, showSummary: Boolean)
    }

    interface View : BaseMvpView {
        fun showAuditSummaryResponse(body: ScoreResponse?)
    }

}
