/*
 * Background step of the ticket view-status sync. It reads the offline ticket ids from the
 * database and posts SyncAllViewTicketStatusOfflinePostAction to the UI thread with those ids, the
 * shared SyncData and the refreshed token.
 */
package com.alvivio.db

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SyncAllViewTicketStatusOfflineTask(private val db: DbManager,
                                                  private val syncData: SyncData,
                                                  private val refreshDbAuthToken: String) : (AnkoAsyncContext<SyncData>) -> Unit
{
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {

        // The database read happens here, off the UI thread; the choice between pushing and
        // clearing the flag is left to the post action.
        val offlineViewTicketIdsList = db.getAllOfflineTodoViewTicketStatus()
        asyncContext.uiThread(SyncAllViewTicketStatusOfflinePostAction(offlineViewTicketIdsList,
                syncData, refreshDbAuthToken))
    }
}
