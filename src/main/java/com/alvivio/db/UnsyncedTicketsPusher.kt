/*
 * Pushes each unsynced ticket through SyncData, or clears the "syncing_process" flag when there
 * are none.
 */
package com.alvivio.db

import com.alvivio.model.Ticket
import com.alvivio.utils.SharedPreferenceUtils

class UnsyncedTicketsPusher(private val list: ArrayList<Ticket>,
                            private val syncData: SyncData,
                            private val refreshDbauthToken: String) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        if (list.isNotEmpty()) {
            // Only the final ticket passes true as the last argument; a list of two sends false
            // for index 0 and true for index 1.
            list.forEachIndexed { index, ticket ->
                syncData.pushUnSyncedTicketList(refreshDbauthToken, ticket, index == list.size - 1)
            }
        } else {
            SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
        }
    }
}
