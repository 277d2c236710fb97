/*
 * Background step of the checklist sync. It reads the unsynced QR checklist rows, stores them on
 * SyncData, then posts SyncAllUnsubmittedChecklistPostAction to the UI thread with the same list
 * and token.
 */
package com.alvivio.db

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SyncAllUnsubmittedChecklistTask(private val db: DbManager,
                                               private val syncData: SyncData,
                                               private val refreshDbAuthToken: String) : (AnkoAsyncContext<SyncData>) -> Unit
{
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        val list = db.getAllUnSyncedQrChecklist()
        // Set before the hop to the UI thread, so SyncData holds the list even when it is empty;
        // the post action sets it again only if rows exist.
        syncData.checklistUnSubmitedData = list
        asyncContext.uiThread(SyncAllUnsubmittedChecklistPostAction(list, syncData, refreshDbAuthToken))
    }
}
