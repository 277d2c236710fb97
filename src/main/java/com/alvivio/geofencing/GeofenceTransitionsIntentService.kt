package com.alvivio.geofencing

import android.app.IntentService
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.alvivio.R

/**
 * Geofence executes intent service on being invoked by OS
 */
class GeofenceTransitionsIntentService : IntentService("GeofenceTransitionsIntentService"), LocationListener {

    private var TAG: String = GeofenceTransitionsIntentService::class.toString()

    override fun onLocationChanged(location: Location) {

    }

    override fun onProviderEnabled(provider: String) {
        Log.e(TAG,"location is on")
        Toast.makeText(this,"location is on",Toast.LENGTH_SHORT).show()
    }

    override fun onProviderDisabled(provider: String) {
        Log.e(TAG,"location is off")
        Toast.makeText(this,"location is off",Toast.LENGTH_SHORT).show()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }


    override fun onHandleIntent(intent: Intent?) {

        val geofenceEvent = GeofencingEvent.fromIntent(intent)

        // An event with an error is only logged, and the method returns before the transition or
        // location is read.
        if (geofenceEvent.hasError()) {
            val errorMsg = GeofenceErrorMessages.getErrorString(this,
                    geofenceEvent.errorCode)
            Log.e(TAG, errorMsg)
            return
        }
        val geofenceTransition = geofenceEvent.geofenceTransition
        Log.e(TAG, "latitude is::::" + geofenceEvent.triggeringLocation.latitude + "::::longitude:::" +geofenceEvent.triggeringLocation.longitude )

        when(geofenceTransition) {
            // Both enter and exit send the same local broadcast and differ only in the boolean
            // extra.
            Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT -> {
                geofenceEvent.triggeringGeofences
                // Receivers must register for action "geofence-events" and read the boolean extra
                // "isEntered". LocalBroadcastManager keeps the broadcast inside this app.
                val transitionIntent = Intent()
                //You can now perform your task here when user is near your set geofence area
                transitionIntent.putExtra("isEntered", isEntered(geofenceTransition))
                transitionIntent.action = "geofence-events"
                LocalBroadcastManager.getInstance(this).sendBroadcast(transitionIntent)


            }
            else -> {
                // Any other transition type is only logged, and nothing is broadcast for it.
                Log.e(TAG, getString(R.string.geofence_transition_invalid_type, geofenceTransition))
            }
        }
    }

    /**
     * Get transition details as a String.
     *
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeredGeofences    The geofence(s) triggered.
     * @return The transition details as a String.
     */
    private fun getGeofenceTransitionDetails(
            geofenceTransition: Int,
            triggeredGeofences: List<Geofence>
    ): String {

        val geofenceTransitionString = getTransitionString(geofenceTransition)
        // Get the Ids of each geofence that was triggered.
        val triggeredGeofencesIdsList = ArrayList<Any>()
        for (geofence in triggeredGeofences) {
            triggeredGeofencesIdsList.add(geofence.requestId)
        }
        // With ids "a" and "b" the result is "<transition text>: a, b". An empty list leaves
        // nothing after the colon.
        val triggeredGeofencesIdsString = TextUtils.join(", ", triggeredGeofencesIdsList)

        return "$geofenceTransitionString: $triggeredGeofencesIdsString"
    }

    /**
     * Maps geofence transition types to their human-readable equivalents.
     *
     * @param transitionType    A transition type constant defined in Geofence
     * @return A String indicating the type of transition
     */
    private fun getTransitionString(transitionType: Int): String {
        when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> return getString(R.string.geofence_transition_entered)
            Geofence.GEOFENCE_TRANSITION_EXIT -> return getString(R.string.geofence_transition_exited)
            else -> return getString(R.string.unknown_geofence_transition)
        }
    }

    /**
     * Determine the user is inside or exit
     *
     * @param geofenceTransition    A transition type constant defined in Geofence
     * @return boolean
     */
    private fun isEntered(geofenceTransition: Int): Boolean {
        // Anything but enter maps to false. From onHandleIntent only enter and exit reach this
        // method, so false means exit there.
        when (geofenceTransition) {

            Geofence.GEOFENCE_TRANSITION_ENTER -> return true
            Geofence.GEOFENCE_TRANSITION_EXIT -> return false
            else -> return false
        }
    }


}
