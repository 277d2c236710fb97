/*
 * Fetches the designation list for one site and passes it to the view. It signs the request with a
 * fresh nonce and a SHA-1 key built from the nonce, the token and a params map, then calls
 * ApiManager. A successful response first hands any Authorization header to the view and then
 * shows the body. A failed response is parsed into an APIError for GeneralErrorHandler.
 */
package com.alvivio.ui.employee

import com.alvivio.api.APIError
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SilaUtils
import rx.lang.kotlin.onError

class DesignationPresenter : BaseMvpPresenterImpl<DesignationContract.View>(), DesignationContract.Presenter {
    override fun loadSiteDesignationList(authToken: String, siteId: Int, userId: Int) {
        var params: MutableMap<String, String> = mutableMapOf()
        params[""] = ""
        val nonce = SilaUtils.createNonce()
        // The key is computed over the bare token, so a lowercase "bearer " prefix is removed,
        // while the full authToken still goes to the request.
        val tokenValue = authToken.replace("bearer ", "")
        val sha1Key = SilaUtils.getSha1Key(nonce, tokenValue, params)
        ApiManager.loadSiteDesignations(authToken, siteId, nonce, sha1Key, userId)
                .onError { mView?.noDesignationsFound(it) }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // A returned Authorization header is given to the view to store before the
                        // list is shown.
                        if (response.headers()["Authorization"] != null) {
                            mView!!.saveAuthToken(response.headers()["Authorization"]!!)
                        }
                        mView?.showSiteDesignationList(response.body()!!)
                    } else {
                        val apiError: APIError? = ErrorUtils.parseError(response)
                        apiError?.let { GeneralErrorHandler(mView).onError(it) }
                    }
                }, GeneralErrorHandler(mView))
    }
}
