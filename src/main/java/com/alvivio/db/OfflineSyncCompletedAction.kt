/*
 * Marks the offline push phase as finished on the UI thread by clearing the shared
 * "syncing_process" flag, then shows two short toasts: one ending offline sync and one announcing
 * server sync.
 */
package com.alvivio.db

import android.widget.Toast

import com.alvivio.utils.SharedPreferenceUtils

class OfflineSyncCompletedAction(private val syncData: SyncData) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
        Toast.makeText(syncData.context, "Offline data syncing completed", Toast.LENGTH_SHORT).show()
        Toast.makeText(syncData.context, "Server data syncing started", Toast.LENGTH_SHORT).show()
    }

}
