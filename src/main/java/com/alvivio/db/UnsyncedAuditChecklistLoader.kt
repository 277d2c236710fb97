/*
 * Runs the background step of the audit checklist sync: it prunes synced answers stamped with
 * another date, loads the unsynced audit checklists, and hands them with the refresh token to
 * UnsyncedAuditChecklistPusher on the UI thread.
 */
package com.alvivio.db

import android.text.TextUtils

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UnsyncedAuditChecklistLoader(private val db: DbManager,
                                   private val strDate: String,
                                   private val syncData: SyncData,
                                   private val refreshDbauthToken: String) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        // Synced answers stamped with another date are removed
        db.getAllSyncedAuditAnswerChecklist().forEach {
            // strDate is a non-null String, so an answer with a null timestamp never matches and
            // is deleted.
            if (!TextUtils.equals(it.timestamp, strDate))
                db.deleteAuditChecklistAnswer(it)
        }

        val list = db.getAllUnSyncedAuditChecklist()
        asyncContext.uiThread(UnsyncedAuditChecklistPusher(list, syncData, refreshDbauthToken))
    }

}
