/*
 * Reads all unsynced tickets from the database on a background thread and passes them, with the
 * refresh token, to UnsyncedTicketsPusher on the UI thread.
 */
package com.alvivio.db

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UnsyncedTicketsLoader(private val db: DbManager,
                            private val syncData: SyncData,
                            private val refreshDbauthToken: String) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        val list = db.getAllUnSyncedTicketsList()
        asyncContext.uiThread(UnsyncedTicketsPusher(list, syncData, refreshDbauthToken))

    }
}
