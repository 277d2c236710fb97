/*
 * Loads a site's employees for a date page by page, either filtered by a search query or
 * unfiltered, and passes them to the attached view. It can also read that date's employees from
 * the local database. Each remote call puts its request parameters in a map and signs the map with
 * a fresh nonce and the token. It then subscribes to the ApiManager call. Both remote calls handle
 * the response the same way: dismiss progress, save any Authorization header as the new token,
 * then show the body. The view must be attached first, because both remote calls dereference it
 * with !!.
 */
package com.alvivio.ui.attendance

import android.content.Context
import android.net.Uri
import android.util.Log

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.Employee
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils

import java.net.URLEncoder

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SiteEmployeesPresenter: BaseMvpPresenterImpl<SiteEmployeesContract.View>(),SiteEmployeesContract.Presenter {

    override fun searchSiteEmployeesList(authToken:String,siteId:Int,date:String,pageNumber:Int,query:String,isLoadMore:Boolean,userId:Int) {

        // Only the first page shows a progress indicator, so load-more requests add pages without
        // one.
        if (!isLoadMore)
        mView!!.showProgress()

        //hashmap input key name should be according to your api parameters, before val of hashmap should be encoded using this URLEncoder
        var data: MutableMap<String,String> = mutableMapOf<String,String>()
        data["id"] = siteId.toString()
        SilaUtils.logMessage("date uri encode:::"+Uri.encode(date))
        // The signed map holds the URL-encoded date and query, while ApiManager receives the raw
        // strings.
        data["date"] = URLEncoder.encode(date,"UTF-8")
        data["query"] = URLEncoder.encode(query,"UTF-8")
        data["items"] = "20"
        data["page"] = pageNumber.toString()

        val nonce = SilaUtils.createNonce()
        // The signature uses the token without its lowercase "bearer " prefix, but ApiManager gets
        // the token in full.
        val signature = SilaUtils.getSha1Key(nonce,authToken.replace("bearer ",""),data)
        ApiManager.searchSiteEmployeesList(authToken,siteId,date,pageNumber,query,nonce,signature,userId)
            .subscribe({ response ->
                mView!!.dismissProgress()

                if (response.isSuccessful){

                    // A new token from the Authorization header is saved before the list is shown.
                    if (response.headers()["Authorization"] != null)
                        mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                    mView?.showSiteEmployeesList(response.body()!!)
                }
                else{
                    // If parseError returns null, the view is not told of the failure. Transport
                    // errors go to the GeneralErrorHandler passed as the second subscribe
                    // argument.
                    val uathError = ErrorUtils.parseError(response)
                    uathError?.let { GeneralErrorHandler(mView).onError(it) }
                }
            }, GeneralErrorHandler(mView))
    }
    override fun loadSiteEmployeesList(authToken:String,siteId:Int,date:String,pageNumber:Int,isLoadMore:Boolean,userId:Int) {

        if (!isLoadMore)
            mView!!.showProgress("Loading site employees")

        //hashmap input key name should be according to your api parameters, before val of hashmap should be encoded using this URLEncoder
        var data: MutableMap<String,String> = mutableMapOf<String,String>()
        data["id"] = siteId.toString()
        data["date"] = URLEncoder.encode(date,"UTF-8")
        data["items"] = "20"
        data["page"] = pageNumber.toString()

        val nonce = SilaUtils.createNonce()
        val signature = SilaUtils.getSha1Key(nonce,authToken.replace("bearer ",""),data)
        // This uses the same signing and response handling as the search call, without the query
        // parameter.
        ApiManager.loadSiteEmployeesPaginationList(authToken,siteId,date,pageNumber,nonce,signature,userId)
            .subscribe({ response ->
                mView!!.dismissProgress()

                if (response.isSuccessful){

                    if (response.headers()["Authorization"] != null)
                        mView!!.saveAuthToken(response.headers()["Authorization"]!!)

                    mView?.showSiteEmployeesList(response.body()!!)
                }
                else{
                    val uathError = ErrorUtils.parseError(response)
                    if (uathError!=null) {
                        uathError.let { GeneralErrorHandler(mView).onError(it) }
                        Log.d("SITE_DEBUG"," TTTTT "+ response.body())
                    }
                }
            }, GeneralErrorHandler(mView))
    }

    override fun loadOfflineEmployeesList(context: Context, date: String) {
        var offlineEmployees:List<Employee>
        // OFFLINE WORK START
        doAsync {
            // The database read runs on a background thread and the result is posted to the UI
            // thread. The view is null-checked there because it may have been detached in the
            // meantime.
            offlineEmployees = DbManager(context).loadEmployeesFromDb(date)
            uiThread {
                mView?.showOfflineEmployeesList(offlineEmployees)
            }
        }


        // OFFLINE WORK END

    }
}
