/*
 * Runs on a background thread for a QR checklist: it deletes that checklist's stored answers,
 * reads the checklist's saved question JSON and parses it into a ChecklistResponse with Gson. The
 * result and the API error go to QrChecklistSyncFailureNotifier on the UI thread.
 */
package com.alvivio.db

import com.google.gson.Gson
import com.alvivio.api.APIError
import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import com.alvivio.model.ChecklistResponse

class QrChecklistPushTask(private val db: DbManager, private val checklist: ChecklistResponseTable, private val syncData: SyncData, private val error: APIError?) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        db.deleteChecklistAnswer(checklist)
        val gson = Gson()
        val type = ChecklistResponse::class.java
        val json = db.getChecklistFromDb(checklist.id)?.checklistQuestion
        val checklistResponse = gson.fromJson<ChecklistResponse>(json, type)
        asyncContext.uiThread(QrChecklistSyncFailureNotifier(syncData, error, checklistResponse))
    }
}
