/*
 * Sets the shared "syncing_process" preference flag to true and shows a short toast saying offline
 * syncing has started, using the stored syncData context.
 */
package com.alvivio.db

import android.widget.Toast

import com.alvivio.utils.SharedPreferenceUtils

class OfflineSyncStartedAction(private val syncData: SyncData) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", true)
        Toast.makeText(syncData.context, "Offline data syncing started", Toast.LENGTH_SHORT).show()
    }

}
