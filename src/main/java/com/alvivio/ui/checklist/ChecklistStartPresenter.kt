/*
 * Loads the checklist assigned to a link and hands it to the view as a ChecklistBaseResponse. With
 * a connection it calls ApiManager: it shows progress, saves a returned Authorization header as
 * the new token, and passes a successful body to showAssignedChecklist. Error bodies go to
 * GeneralErrorHandler. Without a connection it takes the numeric id after SERVER_PATH in the link
 * and looks it up in the local database: a saved answer blocks loading, otherwise the stored
 * question JSON is decoded and wrapped like a network response.
 */
package com.alvivio.ui.checklist

import com.google.gson.Gson
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.ChecklistBaseResponse
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

import com.alvivio.model.ChecklistResponse

class ChecklistStartPresenter : BaseMvpPresenterImpl<ChecklistStartContract.View>(),
    ChecklistStartContract.Presenter {

    private var mChecklistQuestionsResponse: ChecklistBaseResponse? = null

    private val UAT_PATH = "http://uat.portal.example/public/index.php/api/checklist/getAssignedChecklist/"
    private val PROD_PATH = "https://portal.example/public/index.php/api/checklist/getAssignedChecklist/"
    private val QAURL = "http://qa.portal.example/public/index.php/api/checklist/getAssignedChecklist/"
    /**
     * The offline path splits links on this prefix. For example, SERVER_PATH followed by "42"
     * splits into an empty string and "42", which gives id 42.
     */
    private val SERVER_PATH = SilaUtils.onServer(PROD_PATH)

    override fun getAssignedChecklist(url: String, token: String) {
        // Needs an attached view: with mView null the let yields null and the !! throws.
        if (mView?.let { SilaUtils.isInternetConnectionAvailable(it.context) }!!) {
            mView?.showProgress("Fetching assigned checklist")

            ApiManager.getAssignedChecklist(url,token)
                .subscribe({
                    mView?.dismissProgress()
                    if (it.isSuccessful) {
                        // A header, when present, replaces the saved token; the inner it here is
                        // the header value, not the response.
                        it.headers()["Authorization"]?.let {
                            (mView!!).saveAuthToken(it)
                        }
                        // body()!! throws when a successful response has no body.
                        mView?.let { view ->
                            view.showAssignedChecklist(it.body()!!)
                        }
                        mChecklistQuestionsResponse = it.body()
                    }else {
                        // When parseError returns null the user sees nothing, since the progress
                        // was already dismissed.
                        ErrorUtils.parseError(it)?.let {
                            GeneralErrorHandler(mView).onError(it)
                        }
                    }
                }, GeneralErrorHandler(mView))
        } else {
            getOfflineChecklist(url)
        }

    }

    override fun getOfflineChecklist(url: String) {
        val gson = Gson()
        // If the prefix is missing, or appears more than once, the split does not give exactly two
        // parts and nothing loads. A non-numeric tail makes toInt below throw
        // NumberFormatException.
        val urlSplit: List<String> = url.split(SERVER_PATH)
        val dbManager = mView?.let {
            DbManager(it.context)
        }
        // A URL that does not start with SERVER_PATH loads nothing. A saved answer for this id
        // means the checklist is already done, so nothing is loaded.
        dbManager?.takeIf { urlSplit.size == 2 }?.getChecklistAnswerFromDb(urlSplit[1].toInt())?.let {
            mView?.showError("You have already done this checklist")
        } ?: run {
            if (urlSplit.size == 2) {
                val checklistTB =  dbManager?.getChecklistFromDb(urlSplit[1].toInt())

                if(checklistTB != null && !checklistTB.checklistQuestion.isBlank()) {

                    val checklistData = gson.fromJson(
                        checklistTB.checklistQuestion,
                        ChecklistResponse::class.java
                    )

                    // The status "success" and code 200 let the view handle stored data exactly
                    // like a fetched response.
                    val checklistResponse =  ChecklistBaseResponse("success",200,checklistData)
                    mView?.showAssignedChecklist(checklistResponse)
                }else{
                    // Shown both when no row exists and when the stored JSON is blank.
                    mView?.showMessage("Checklist not available")
                }
            }
        }



    }


}
