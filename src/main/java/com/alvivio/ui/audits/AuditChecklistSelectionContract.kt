/*
 * Declares the MVP pair for choosing an audit checklist at a site. The presenter fetches, page by
 * page, the checklists assigned to a site code, and also fetches a checklist by id and an audit
 * report, with offline variants for the site and id lookups. The view receives the assigned list,
 * a single checklist or a report.
 */
package com.alvivio.ui.audits

import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView
import com.alvivio.model.AssignedChecklistBySiteCodeBaseResponse

object AuditChecklistSelectionContract {
    interface View : BaseMvpView {
        fun showAssignedChecklist(assignedChecklistBySiteCodeBaseResponse: AssignedChecklistBySiteCodeBaseResponse)
        fun showAuditChecklistResponse(data: AuditScoreChecklist?)
        fun showAuditReportResponse(data: ScoreResponse?)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getAuditChecklistBySite(authToken: String, page:Int, siteCode: String,itemCount:Int, doShowProgress:Boolean)
        fun getAuditReport(authToken: String, siteId: Int, checklistId: Int, checklistType: Int)
        fun getOfflineAuditChecklist(siteCode: String)
        fun getChecklistById(id: Int, authToken: String)
        fun getOfflineAuditChecklistById(id: Int)
    }
}
