/*
 * Responds to connectivity broadcasts by pushing locally stored data once the device is online, or
 * by scheduling a background job when it goes offline. When connected, it reads pending
 * attendance, onboarding employees, ticket view states, tickets and comments, and starts a sync
 * for each kind that has rows; checklist and audit checklist syncs run every time. When offline,
 * it checks the shared "syncing_process" flag so a job is scheduled only when none is marked as
 * running. In both cases the static listener, if set, hears the new state.
 */
package com.alvivio.db

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The context is force-unwrapped, so a null context throws here before anything else runs.
        val cm = context!!
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // A network that is still connecting counts as connected, so syncs may start before the
        // link is fully up.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if (isConnected) {
            val siteId = SharedPreferenceUtils.readString(context, "site_id")
            // A limit of 1 is enough here, since the result only decides whether any unsynced
            // attendance exists.
            val unsyncedAttendance = DbManager(context).loadEmployeeAttendanceFromDbToSync(1, siteId)
            if (!unsyncedAttendance.isEmpty()) {
                val syncData = SyncData(context)
                syncData.getNumberOfItemsFromServer()
            }
            var savedOnBoardingEmployees=   DbManager(context).getOfflineSavedOnBoardingEmployess()
            if(savedOnBoardingEmployees!=null&& !savedOnBoardingEmployees.isEmpty()){
                val syncData = SyncData(context)
                syncData.pushUnSyncedOnBoardingEmployeeList()
            }
            //update ticket view status
            val viewTicketStatus = DbManager(context).getAllOfflineTodoViewTicketStatus()
            val unsavedTickets = DbManager(context).getAllUnSyncedTicketsList()
            val unsavedComments = DbManager(context).getAllUnSyncedCommentList()

            if(viewTicketStatus.size>0) SyncData(context).syncAllViewTicketStatusOffline()

            // These two syncs start on every connect without a pending-row check first.
            SyncData(context).syncAllUnsubmittedChecklist()
            SyncData(context).syncAllUnsubmittedAuditChecklist()
            if(!unsavedTickets.isEmpty()) SyncData(context).syncAllUnSubmitedTickets()
            if(!unsavedComments.isEmpty()) SyncData(context).syncAllUnSubmitedComments()
            SilaUtils.logMessage("connected to network")
        } else {
            // The job service resets this flag to false each time it runs.
            val syncingProcess =SharedPreferenceUtils.readBoolean(context,
                "syncing_process")
            // Scheduling only when the flag is false keeps repeated offline broadcasts from
            // stacking jobs.
            if(!syncingProcess)
                SyncData(context).scheduleJob()
        }
        // The listener lives in the companion object, so one screen at a time receives updates,
        // and it is called for both connect and disconnect.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnected)
        }
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
