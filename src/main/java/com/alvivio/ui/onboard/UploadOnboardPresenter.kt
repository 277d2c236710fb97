/*
 * Loads the lookup data that employee onboarding needs (banks, sites, designations for a site and
 * employee relations) and uploads an employee image. Each result goes to the attached view through
 * its callbacks. Most loaders first check connectivity. Online, they subscribe to an ApiManager
 * call; a successful body goes to the view, while a parsed error body or a stream error goes to
 * GeneralErrorHandler. Offline, they read cached data from DbManager in a doAsync block and
 * deliver it on the UI thread, or read a stored JSON file. Offline data is wrapped in a response
 * object with "success" and 200, so the view handles both paths the same way.
 */
package com.alvivio.ui.onboard

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.EmployeeDesignation
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.OnboardingDesignationsDetails
import com.alvivio.model.SiteByUser
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SilaUtils

import okhttp3.MultipartBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Response

import rx.functions.Action1

/**
 * The view comes from BaseMvpPresenterImpl and is read again on every call. Calls made with `?.`
 * do nothing when no view is attached, but `mView?.context!!` throws in that case.
 */
class UploadOnboardPresenter: BaseMvpPresenterImpl<UploadOnboardContract.View>(),UploadOnboardContract.Presenter {
    @SuppressLint("CheckResult")
    override fun getBankdetails(authToken: String, item: Int, pageNumber: Int) {
        mView?.showProgress()
        // Connectivity alone decides whether the bank list comes from the server or from the local
        // database.
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
            ApiManager.getBankDetails(authToken, item, pageNumber)
                .subscribe({ bankdetailsResponse ->
                    mView?.dismissProgress()
                    // A non-2xx reply still arrives in this first callback, while transport
                    // failures go to the second subscriber. If parseError returns null, nothing is
                    // reported and the progress indicator has already been dismissed.
                    if (bankdetailsResponse.isSuccessful) {
                        mView?.getBankListResponse(bankdetailsResponse.body())
                    } else {
                        ErrorUtils.parseError(bankdetailsResponse)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
        } else {
            // Offline: serve the bank list stored in the local database
            doAsync {
                // The database read runs off the main thread, and uiThread posts the result back
                // so the view is touched only on the UI thread.
                val bankList = DbManager(mView?.context!!).getOfflineBankList()
                uiThread {
                    mView!!.dismissProgress()
                    // The cached list is wrapped with "success" and 200 so the view cannot tell it
                    // apart from a server reply.
                    mView!!.getBankListResponse(BankDetailsBaseResponse(bankList, "success", 200))
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun uploadEmployeeDetails(authToken: String, image: MultipartBody.Part) {
        mView?.showProgress("uploading..")
            // There is no connectivity check here, so the upload request is sent whatever the
            // network state is.
            ApiManager.uploadImage(authToken, image)
                .subscribe({ uploadImageResponse ->
                    mView?.dismissProgress()
                    if (uploadImageResponse.isSuccessful) {
                        mView?.getEmployeeUploadDetails(uploadImageResponse.body())
                    } else {
                        ErrorUtils.parseError(uploadImageResponse)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))

    }

    override fun getDesignationBySiteId(authToken: String, id: Int) {

        // The try covers only the synchronous work. Exceptions thrown later inside the
        // subscription callbacks are not caught by it.
        try {
            mView?.showProgress()
            if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
                ApiManager.getEmployeeDesignnation(authToken, id)
                    .subscribe(Action1<Response<EmployeeDesignationResponse>> { employeeDesignationResponse ->
                        mView?.dismissProgress()
                        if (employeeDesignationResponse.isSuccessful) {
                            mView?.getDesignationResponse(employeeDesignationResponse.body())
                        } else {
                            ErrorUtils.parseError(employeeDesignationResponse)?.let {
                                GeneralErrorHandler(
                                    mView
                                ).onError(it)
                            }
                        }
                    }, GeneralErrorHandler(mView))
            } else {
                // Offline: build the site's designations from the locally stored JSON file
                val gson = Gson()
                val employeeDesignnationList: MutableList<EmployeeDesignation> = ArrayList()
                // Designations come from the stored JSON file. A missing file, like a file without
                // data, counts as no designations.
                val designations = JsonFileUtils(mView?.context!!).readObject("OnboardingDesignations.json") as String
                mView?.dismissProgress()
                // An empty string skips parsing, but the view still receives an empty designation
                // list below.
                if (designations.isNotEmpty()) {
                    val designationsDetails = gson.fromJson(designations, OnboardingDesignationsDetails::class.java)
                    // Only groups whose site_id equals id are kept. A file without data counts as
                    // no designations.
                    val siteDesignations = designationsDetails.data?.filter { it.site_id.equals(id) }
                    if (!siteDesignations.isNullOrEmpty()){
                        siteDesignations.forEach { details ->
                            details.designation.forEach {
                                // Each designation inside a matching group becomes one entry that
                                // carries 0 and the group's site_id. For example, two groups for
                                // the same site with 3 and 2 designations give 5 entries.
                                employeeDesignnationList.add(EmployeeDesignation(it.designation_code, it.designation_id, it.designation_name, 0, details.site_id))
                            } } }
                }
                // An empty list is delivered as a success too, so the view sees no designations
                // rather than an error.
                mView?.getDesignationResponse(EmployeeDesignationResponse(employeeDesignnationList, "success", 200))
            }
        }catch (ex:java.lang.Exception){
            ex.printStackTrace()
            mView?.dismissProgress()
            mView?.showError("The designations saved for offline use could not be read.")
        }
    }

    @SuppressLint("CheckResult")
    override fun getAllsitesList(authToken: String) {
        mView?.showProgress()
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
            ApiManager.getAllSiteList(authToken)
                .subscribe({ siteByUserResponse ->
                    mView?.dismissProgress()
                    if (siteByUserResponse.isSuccessful) {
                        val response = siteByUserResponse.body()
                        val data = response?.data
                        // The server answers with this message instead of a list when no site is assigned
                        if (data.toString().contentEquals("{message=Location has not Assigned to User Groups}")) {
                            mView?.getSiteListResponse(null)
                        } else {
                            // data has no fixed type and can be either a list or a message map. It
                            // is therefore written back to JSON and parsed again, and the
                            // TypeToken keeps the SiteByUser element type that erasure would
                            // otherwise lose.
                            val type = object : TypeToken<ArrayList<SiteByUser?>?>() {}.type
                            val siteByUserlist= Gson().fromJson<List<SiteByUser>>(Gson().toJson(siteByUserResponse.body()?.data).toString(), type)
                            mView?.getSiteListResponse(siteByUserlist)
                        }
                    } else {
                        ErrorUtils.parseError(siteByUserResponse)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
        }
        else {
            doAsync {
                // Cached sites are passed on as a plain list, with no response wrapper around
                // them.
                val siteList = DbManager(mView!!.context).getOfflineOnBoardingSites()
                uiThread {
                    mView!!.dismissProgress()
                    mView?.getSiteListResponse(siteList)
                }
            }
        }
    }
    @SuppressLint("CheckResult")
    override fun getAllEmployeeReleations(authToken: String) {
        // The online path neither shows nor dismisses a progress indicator.
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!)) {
            ApiManager.getEmployeeReleations(authToken)
                .subscribe({ employeeRelationsResponseResponse ->
                    if (employeeRelationsResponseResponse.isSuccessful) {
                        mView?.getEmployeeReleationsresponse(employeeRelationsResponseResponse.body()!!)
                    } else {
                        ErrorUtils.parseError(employeeRelationsResponseResponse)?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
        }
        else {
            doAsync {
                // Cached relations are wrapped in an EmployeeReleationShipResponse with "success"
                // and 200, in the same way as the bank list.
                val relationsList = DbManager(mView!!.context).getOfflinereleations()
                uiThread {
                    mView!!.dismissProgress()
                    mView?.getEmployeeReleationsresponse(EmployeeReleationShipResponse(relationsList, "success", 200))
                }
            }
        }
    }
}
