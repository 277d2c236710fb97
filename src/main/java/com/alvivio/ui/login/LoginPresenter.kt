/*
 * Carries out the login screen's network calls through ApiManager and returns each result to the
 * attached LoginContract.View. Site selection signs its request with a nonce and a SHA-1 key that
 * SilaUtils builds from the token without its "bearer " prefix. For replies wrapped in a Response,
 * success first stores any Authorization header through saveAuthToken and then passes the body on.
 * A failed reply has its error body parsed and handed to GeneralErrorHandler, which also receives
 * stream errors.
 */
package com.alvivio.ui.login

import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

class LoginPresenter : BaseMvpPresenterImpl<LoginContract.View>(),
    LoginContract.Presenter {


    override fun siteSelection(
        authToken: String,
        site: Int,
        userId: Int
    ) {

        val paramsMap = mutableMapOf<String, String>()

        // Only this single entry, with an empty key and value, goes into the hash.
        paramsMap[""] = ""

        val nonce = SilaUtils.createNonce()

        // The prefix is removed so that the hash covers the raw token, while the request itself
        // still carries the prefixed one.
        val sha1Value = SilaUtils.getSha1Key(
            nonce,
            (authToken).replace("bearer ", ""),
            paramsMap
        )


        ApiManager.siteSelection(
            authToken,
            site,
            userId,
            nonce,
            sha1Value
        )
            .subscribe({ response ->

                mView!!.dismissProgress()

                if (response.isSuccessful) {

                    // A refreshed token in the Authorization header is stored before the body is
                    // handled.
                    if (response.headers().get("Authorization") != null) {
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }

                    if (mView != null) {
                        mView!!.showSiteSelectionStatus(response.body()!!)
                    }
                } else {
                    val errorBody = ErrorUtils.parseError(response)
                    if (errorBody != null) {
                        GeneralErrorHandler(mView).onError(errorBody)
                    }
                }


            }, GeneralErrorHandler(mView))
    }

    /**
     * Shows progress, then sends the device_id that LoginActivity saved just before this call; the
     * reply reaches showLoginStatus with no success check here.
     */
    override fun login(email: String, password: String) {


        if (mView != null) {
            mView!!.showProgress()
        }

        val deviceId = SharedPreferenceUtils.readString(
            mView?.getContext(),
            "device_id"
        )


        ApiManager.login(email, password, deviceId)
            .subscribe({ response ->
                if (mView != null) {
                    mView!!.dismissProgress()
                }

                if (mView != null) {
                    mView!!.showLoginStatus(response)
                }

            }, GeneralErrorHandler(mView))
    }

    override fun getEmployeeAuditOrNot(
        authToken: String
    ) {

        val paramsMap = mutableMapOf<String, String>()

        paramsMap[""] = ""

        val nonce = SilaUtils.createNonce()

        SilaUtils.getSha1Key(
            nonce,
            (authToken).replace("bearer ", ""),
            paramsMap
        )


        // Only the token is sent with this request; the reply body goes to showEmployeeAuditOrNot.
        ApiManager.getEmployeeAuditOrNot(
            authToken
        )
            .subscribe({ response ->

                mView!!.dismissProgress()

                if (response.isSuccessful) {

                    if (response.headers().get("Authorization") != null) {
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }

                    if (mView != null) {
                        mView!!.showEmployeeAuditOrNot(response.body()!!)
                    }
                } else {
                    val errorBody = ErrorUtils.parseError(response)
                    if (errorBody != null) {
                        GeneralErrorHandler(mView).onError(errorBody)
                    }
                }


            }, GeneralErrorHandler(mView))
    }

    override fun changePassword(
        authToken: String,
        oldPassword: String,
        newPassword: String,
        userId: String,
        data: java.util.HashMap<String, String>

    ) {

        if (mView != null) {
            mView!!.showProgress()
        }

        // The request is built from authToken and data alone; on success the view is told through
        // changePasswordResponse, which carries no body.
        ApiManager.changePassword(
            authToken,
            data
        )
            .subscribe({ response ->

                mView!!.dismissProgress()

                if (response.isSuccessful) {

                    if (response.headers().get("Authorization") != null) {
                        mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                    }

                    if (mView != null) {
                        mView!!.changePasswordResponse()
                    }

                } else {
                    val errorBody = ErrorUtils.parseError(response)
                    if (errorBody != null) {
                        GeneralErrorHandler(mView).onError(errorBody)
                    }
                }


            }, GeneralErrorHandler(mView))
    }
}
