/*
 * MVP contract for starting checklists: the presenter loads assigned checklists with a URL and
 * token, or offline from a URL.
 */
package com.alvivio.ui.checklist

import com.alvivio.model.ChecklistBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object ChecklistStartContract {
    interface View : BaseMvpView {
        fun showAssignedChecklist(checklistResponse: ChecklistBaseResponse)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getAssignedChecklist(url : String, token : String)
        fun getOfflineChecklist(url : String)
    }
}
