/*
 * Runs on a background thread to clear the stored answers for one audit checklist, then reads that
 * checklist's saved question JSON and parses it with Gson. The parsed result and the API error go
 * to AuditChecklistSyncFailureNotifier on the UI thread, which posts the failure notification.
 */
package com.alvivio.db

import com.google.gson.Gson
import com.alvivio.api.APIError
import com.alvivio.model.ChecklistResponseTable

import java.lang.reflect.Type

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import com.alvivio.model.AuditOfflineData
import com.alvivio.model.ChecklistResponse

class AuditChecklistPushTask(private val db: DbManager, private val checklist: ChecklistResponseTable, private val syncData: SyncData, private val error: APIError?) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        db.deleteAuditChecklistAnswer(checklist)
        val gson = Gson()
        val type: Type = AuditOfflineData::class.java
        val json = db.getAuditChecklistFromDb(checklist.id)?.checklistQuestion
        val checklistResponse = gson.fromJson<ChecklistResponse>(json, type)
        asyncContext.uiThread(AuditChecklistSyncFailureNotifier(syncData, error, checklistResponse))
    }
}
