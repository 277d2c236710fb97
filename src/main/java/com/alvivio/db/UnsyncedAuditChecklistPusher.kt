/*
 * On the UI thread, starts the audit checklist upload when there is anything to send, and
 * otherwise ends the sync.
 */
package com.alvivio.db

import android.widget.Toast

import com.alvivio.model.ChecklistResponseTable
import com.alvivio.utils.SharedPreferenceUtils

class UnsyncedAuditChecklistPusher(private val list: List<ChecklistResponseTable>,
                                   private val syncData: SyncData,
                                   private val refreshDbauthToken: String) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        if (list.isNotEmpty()) {
            Toast.makeText(syncData.context, "Syncing Audit Checklist Data", Toast.LENGTH_LONG).show()
            syncData.apply {
                // The token and list are stored on syncData before submitUnSyncedAuditList is
                // called in the same apply block.
                auditRefreshToken = refreshDbauthToken
                auditUnsubmitedDataList = list
                submitUnSyncedAuditList()
            }
        } else {
            // With nothing to upload, the "syncing_process" flag is cleared here so the sync is
            // not left marked as running.
            SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
        }
    }
}
