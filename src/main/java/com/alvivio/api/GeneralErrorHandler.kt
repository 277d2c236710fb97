/*
 * Turns failed API calls into reactions on an optional view. call receives RxJava error callbacks,
 * while onError takes errors already parsed into APIError. Both dismiss progress first, then
 * choose a response by status code 501, 401 or 403, then by exact message text for a disabled site
 * or user, and otherwise show the server message. The view is held through a weak reference so the
 * handler does not keep it reachable, and each view call is skipped once the view is gone or was
 * never given.
 */
package com.alvivio.api

import android.text.TextUtils
import com.alvivio.api.manager.ApiManager
import com.alvivio.model.ApiBaseResponse
import com.alvivio.mvp.BaseMvpView
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.adapter.rxjava.HttpException
import rx.functions.Action1

class GeneralErrorHandler @JvmOverloads constructor(view: BaseMvpView? = null) : Action1<Throwable> {

    private val mViewReference: WeakReference<BaseMvpView?> = WeakReference(view)

    /**
     * Checks run in order: socket and unknown-host errors show offline data, HTTP errors are
     * parsed, and timeouts get a fixed message; any other throwable only dismisses progress.
     */
    override fun call(throwable: Throwable) {
        if (mViewReference.get() != null) {
            mViewReference.get()!!.dismissProgress()
        }
        if (isNetworkError(throwable)) {
            if (mViewReference.get() != null)
                mViewReference.get()!!.showOfflineData()
        } else if (throwable is HttpException) {
            // ApiManager.retrofitObj must be set before any HTTP error arrives, or this line
            // throws. A body that is not JSON, such as a gateway's HTML page, reads as null.
            val error = try {
                ApiManager.retrofitObj!!
                        .responseBodyConverter<ApiBaseResponse>(ApiBaseResponse::class.java, arrayOfNulls(0))
                        .convert(throwable.response()!!.errorBody())
            } catch (e: IOException) {
                null
            }

            // A body with no message is ignored even when its code matters: status_code 401 with
            // an empty message neither shows text nor relaunches login.
            if (error != null && !TextUtils.isEmpty(error.message)) {
                // Codes come from the parsed body, not the HTTP response, so an HTTP 401 whose
                // body says 500 falls through to the message checks.
                if (error.status_code == 501) {
                    if (mViewReference.get() != null) {
                        mViewReference.get()!!.showSingleButtonAlert(0, error.message)
                    }
                } else
                    if (error.status_code == 401) {
                        showMessage("Token Expired. Please login again.")
                        if (mViewReference.get() != null)
                            mViewReference.get()!!.launchLoginActivity()
                    } else
                        if (error.status_code == 403) {
                            showUpdateAlert()
                        } else
                            if (error.message == "Site has been disabled.") {
                                showMessage("This Site has been disabled. Please select another site")
                                if (mViewReference.get() != null)
                                    mViewReference.get()!!.displaySiteSelectionDialog()
                            } else  if (error.message=="User has been disabled."){
                                showMessage("User has been disabled by the admin. Please login with other user credentials.")
                                if (mViewReference.get() != null)
                                    mViewReference.get()!!.launchLoginActivity()
                            }else {
                        showMessage(error.message!!)
                    }
            }

        } else if (throwable is SocketTimeoutException) {
            showMessage("Unable to connect to server. Please try again after some time.")
        }

    }


    /**
     * Follows the same branches as the HttpException path in call, but has no network or timeout
     * handling.
     */
    fun onError(errorResponse: APIError) {
        if (mViewReference.get() != null) {
            mViewReference.get()!!.dismissProgress()
        }
        if (!TextUtils.isEmpty(errorResponse.message())) {


            if (errorResponse.status() == 501) {
                if (mViewReference.get() != null) {
                    mViewReference.get()!!.showSingleButtonAlert(0, errorResponse.message())
                }
            } else if (errorResponse.status() == 401) {
                showMessage("Token Expired. Please login again.")
                if (mViewReference.get() != null)
                    mViewReference.get()!!.launchLoginActivity()
            } else if (errorResponse.status() == 403) {
                showUpdateAlert()
            } else if (errorResponse.message() == "Site has been disabled.") {
                showMessage("This Site has been disabled. Please select another site")
                if (mViewReference.get() != null)
                    mViewReference.get()!!.displaySiteSelectionDialog()

            } else  if (errorResponse.message()=="User has been disabled."){
                showMessage("User has been disabled by the admin. Please login with other user credentials.")
                if (mViewReference.get() != null)
                    mViewReference.get()!!.launchLoginActivity()
            }else {
                showMessage(errorResponse.message())
            }
        }
    }

    /**
     * SocketTimeoutException is not a SocketException, so timeouts skip this and reach their own
     * branch in call.
     */
    private fun isNetworkError(throwable: Throwable): Boolean {
        return throwable is SocketException || throwable is UnknownHostException
    }

    /**
     * Blank text is dropped here too, so no branch can show an empty error.
     */
    private fun showMessage(error: String) {
        if (error.length > 0) {
            if (mViewReference.get() != null) mViewReference.get()!!.showError(error)
        }
    }

    private fun showUpdateAlert() {
        if (mViewReference.get() != null)
            mViewReference.get()!!.showPlaystoreUpdateAlert()
    }
}
