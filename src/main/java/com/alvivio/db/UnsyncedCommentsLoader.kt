/*
 * Reads all unsynced comments from the database on a background thread and passes them, with the
 * refresh token, to UnsyncedCommentsPusher on the UI thread.
 */
package com.alvivio.db

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UnsyncedCommentsLoader(private val db: DbManager,
                             private val syncData: SyncData,
                             private val refreshDbauthToken: String) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        val list = db.getAllUnSyncedCommentList()
        asyncContext.uiThread(UnsyncedCommentsPusher(list, syncData, refreshDbauthToken))
    }

}
