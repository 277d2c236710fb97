/*
 * Converts a failed response's error body into an APIError with Retrofit's registered converter.
 */
package com.alvivio.api

import com.alvivio.api.manager.ApiManager

import java.io.IOException

import retrofit2.Response

object ErrorUtils {

    fun parseError(response: Response<*>): APIError? {
        val converter = ApiManager.retrofitObj
            ?.responseBodyConverter<APIError>(APIError::class.java, arrayOfNulls(0))

        var error: APIError? = null
        try {
            if (converter != null)
                error = converter.convert(response.errorBody())
        } catch (e: IOException) {
            // An IOException gives a default APIError; a null retrofitObj leaves null.
            error = APIError()
        }
        return error
    }
}
