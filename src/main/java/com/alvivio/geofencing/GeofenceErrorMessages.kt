/*
 * Turns geofencing failures into localized messages. The exception overload passes an
 * ApiException's status code to the integer overload, which maps three GeofenceStatusCodes
 * constants to string resources. Any other code gets the unknown-error string.
 */
package com.alvivio.geofencing

import android.content.Context
import android.content.res.Resources
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes
import com.alvivio.R

/**
 * Geofence Error messages
 */

object GeofenceErrorMessages {

    /**
     * Get string of geofence errors
     */
    fun getErrorString(context: Context, e: Exception?): String {
        var errorMsg:String = ""
        if (e is ApiException) {
            errorMsg = getErrorString(context, e.statusCode)

        } else {
            // Any non-ApiException, including null, has no status code to look up, so it gets the
            // unknown-error string.
            errorMsg = context.getString(R.string.unknown_geofence_error)
        }

        return errorMsg
    }

    /**
     * Get string of geofence errors
     */
    fun getErrorString(context: Context, errorCode: Int): String {
        val mResources: Resources = context.getResources()
        // Unlisted codes, such as success, get the unknown-error string rather than throwing.
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> mResources.getString(R.string.geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> mResources.getString(R.string.geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> mResources.getString(R.string.geofence_too_many_pending_intents)
            else -> mResources.getString(R.string.unknown_geofence_error)
        }
    }

}
