/*
 * Runs on the UI thread and posts a notification built from the API error message and the
 * checklist name followed by " Failed to sync", using the stored syncData context.
 */
package com.alvivio.db

import com.alvivio.api.APIError
import com.alvivio.utils.SilaUtils

import com.alvivio.model.ChecklistResponse

class AuditChecklistSyncFailureNotifier(private val syncData: SyncData, private val error: APIError?, private val checklistResponse: ChecklistResponse?) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        SilaUtils.sendNotification(syncData.context, error?.message()!!, checklistResponse!!.checklist_name + " Failed to sync")
    }

}
