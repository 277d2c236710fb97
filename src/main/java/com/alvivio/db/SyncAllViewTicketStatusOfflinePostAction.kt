/*
 * Runs on the UI thread after the offline view-status query. It pushes each stored ticket id with
 * the refreshed token, or sets syncing_process to false when there are no ids.
 */
package com.alvivio.db

import com.alvivio.utils.SharedPreferenceUtils

internal class SyncAllViewTicketStatusOfflinePostAction(private val offlineViewList: ArrayList<Int>,
                                                        private val syncData: SyncData,
                                                        private val refreshDbAuthToken: String
) : (SyncData) -> Unit
{
    override fun invoke(it: SyncData) {
        if (offlineViewList.isNotEmpty()) {
            // The third argument is true only for the final id. For example, with ids [7, 9, 12],
            // only the call for 12 (index 2 == size - 1) passes true.
            offlineViewList.forEachIndexed { index: Int, ticketId: Int ->
                syncData.pushUnSyncedViewTicketStatus(ticketId, refreshDbAuthToken, index == offlineViewList.size -1)
            }
        } else {
            SharedPreferenceUtils.writeBoolean(syncData.context,"syncing_process",false)
        }
    }
}
