/*
 * Drives three network calls for adding employees: paging through all employees, searching them by
 * a query, and assigning one to a site with a designation. Each method puts the request's
 * parameters in a map and signs the map with a fresh nonce and the token through SilaUtils. It
 * then passes both to ApiManager and subscribes to the result. On success the view saves any
 * Authorization header the server returns and receives the body. On an HTTP error the parsed
 * error, and on a stream error the throwable, goes to a GeneralErrorHandler bound to the same
 * view.
 */
package com.alvivio.ui.employee

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils
import retrofit2.Response
import rx.functions.Action1
import java.net.URLEncoder

class AddEmployeePresenter : BaseMvpPresenterImpl<AddEmployeeContract.View>(), AddEmployeeContract.Presenter {

    override fun searchAllEmployeesList(authToken: String, siteID: Int, pageNumber: Int, query: String, isLoadMore: Boolean,
                                        userId: Int) {
        // A load-more call skips the blocking progress indicator, but dismissProgress still runs
        // when its response arrives.
        if(!isLoadMore){
            mView!!.showProgress()
        }
        val params = mutableMapOf<String,String>()
        params.put("page",pageNumber.toString())
        // The query is URL-encoded before signing, so the signature covers the encoded form while
        // ApiManager receives the raw query.
        params.put("query", URLEncoder.encode(query, "UTF-8"))
        // Requests are signed with a fresh nonce and the token without its "bearer " prefix
        val nonce = SilaUtils.createNonce()
        val signature = SilaUtils.getSha1Key(nonce,authToken.replace("bearer ", ""),params)
        ApiManager.searchAllEmployeesList(authToken, siteID, pageNumber,query, nonce, signature,userId)
            .subscribe(Action1<Response<EmployeeBaseResponse>> { response ->
                mView!!.dismissProgress()
                if (response!!.isSuccessful) {
                    // A returned Authorization header is handed to the view, so the view can pass
                    // the new token on later calls.
                    if(response.headers().get("Authorization") != null){
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }
                    mView?.showAllEmployeesList(response.body()!!)
                } else {
                    // parseError may return null, and then the failure is dropped without telling
                    // the view.
                    val error = ErrorUtils.parseError(response)
                    if (error != null) {
                        GeneralErrorHandler(mView).onError(error)
                    }
                }

            }, GeneralErrorHandler(mView))
    }

    override fun addEmployeeToSite(authToken: String, empID: Int, siteID: Int, designationId: Int,userId: Int) {
        mView!!.showProgress()
        val params = mutableMapOf<String,String>()
        // All three ids are signed, while userId goes to ApiManager without being part of the
        // signature.
        params.put("employee_id",empID.toString())
        params.put("site_id",siteID.toString())
        params.put("designation_id",designationId.toString())
        val nonce = SilaUtils.createNonce()
        val signature = SilaUtils.getSha1Key(nonce,authToken.replace("bearer ", ""),params)
        ApiManager.addEmployeeToSite(authToken, empID, siteID, designationId,nonce, signature,userId)
            .subscribe(Action1<Response<ApiBaseResponse>> { response ->
                mView!!.dismissProgress()
                if (response!!.isSuccessful) {
                    if(response.headers().get("Authorization") != null){
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }
                    mView?.showAddEmployeeStatus(response.body()!!)
                } else {
                    val error = ErrorUtils.parseError(response)
                    if (error != null) {
                        GeneralErrorHandler(mView).onError(error)
                    }
                }

            }, GeneralErrorHandler(mView))
    }

    override fun loadAllEmployeesList(authToken: String,siteID: Int, pageNumber : Int, isLoadMore: Boolean,
                                      userId: Int) {
        if(!isLoadMore){
            mView!!.showProgress("Loading random employees")
        }
        val params = mutableMapOf<String,String>()
        // Only the page number is signed here, unlike the search, which also signs the query.
        params.put("page",pageNumber.toString())
        val nonce = SilaUtils.createNonce()
        val signature = SilaUtils.getSha1Key(nonce,authToken.replace("bearer ", ""),params)
        ApiManager.loadAllEmployeesList(authToken, siteID, pageNumber,nonce,signature,userId)
            .subscribe(Action1<Response<EmployeeBaseResponse>> { response ->
                mView!!.dismissProgress()
                if (response!!.isSuccessful) {
                    if(response.headers().get("Authorization") != null){
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }
                    mView?.showAllEmployeesList(response!!.body()!!)
                } else {
                    val error = ErrorUtils.parseError(response)
                    if (error != null) {
                        GeneralErrorHandler(mView).onError(error)
                    }
                }

            }, GeneralErrorHandler(mView))
    }

}
