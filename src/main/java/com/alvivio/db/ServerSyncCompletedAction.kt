/*
 * Ends the server sync: shows a completion toast, calls cancelJob on a new SyncData built from the
 * same context, then clears the "syncing_process" preference flag.
 */
package com.alvivio.db

import android.content.Context
import android.widget.Toast

import com.alvivio.utils.SharedPreferenceUtils

class ServerSyncCompletedAction(private val syncData: SyncData) : (Context) -> Unit {
    override fun invoke(context: Context) {
        Toast.makeText(syncData.context, "Server data syncing completed", Toast.LENGTH_SHORT).show()
        SyncData(syncData.context).cancelJob()
        SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
    }

}
