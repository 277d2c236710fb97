/*
 * Defines the MVP contract for saving a checklist summary: the presenter either sends a
 * ChecklistResponse with a Context or stores it with a JSON body for offline use, and the view
 * receives the Retrofit response.
 */
package com.alvivio.ui.createticket

import android.content.Context

import com.alvivio.model.ApiBaseResponse
import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

import retrofit2.Response

import com.alvivio.model.ChecklistResponse

object SummaryContract {
    interface View : BaseMvpView {
        fun showCheckListSummaryResponse(response: Response<ApiBaseResponse>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun saveCheckListSummary(context: Context, checklistResponse: ChecklistResponse)
        fun saveOfflineSummaryBody(checklistResponse: ChecklistResponse, jsonBody: String)
    }
}
