/*
 * Runs on the UI thread after the unsynced QR checklist query. If there are rows, it hands them
 * and the refreshed token to the constructor's SyncData and calls submitChecklistImagesList. If
 * there are none, it sets syncing_process to false.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import com.alvivio.utils.SharedPreferenceUtils

internal class SyncAllUnsubmittedChecklistPostAction(private val list: List<ChecklistResponseTable>,
                                                     private val syncData: SyncData,
                                                     private val refreshDbAuthToken: String
) : (SyncData) -> Unit
{
    // The SyncData passed in as it is not read; all work goes through the syncData given to the
    // constructor.
    override fun invoke(it: SyncData) {
        if (list.isNotEmpty()) {
            syncData.authToken = refreshDbAuthToken
            syncData.checklistUnSubmitedData = list
            syncData.submitChecklistImagesList()
        } else {
            // With nothing to submit, this is where the sync run ends.
            SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
        }
    }
}
