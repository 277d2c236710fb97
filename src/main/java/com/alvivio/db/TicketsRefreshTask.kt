/*
 * Replaces the local tickets with the server's list on a background thread. On success all stored
 * tickets and comments are deleted before each returned ticket and its comments are saved. On
 * failure the parsed error is toasted and passed to OnSyncError on the UI thread.
 */
package com.alvivio.db

import android.widget.Toast

import com.alvivio.api.ErrorUtils
import com.alvivio.model.OfflineTicketResponse

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread

import retrofit2.Response

class TicketsRefreshTask(private val result: Response<OfflineTicketResponse>, private val syncData: SyncData) : (AnkoAsyncContext<SyncData>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SyncData>) {
        if (result.isSuccessful) {
            DbManager(syncData.context).apply {
                deleteAllTickets()
                deleteAllComments()
            }
            result.body()?.data?.forEach {
                // Any status other than 1, null included, forces view_status to 2; status 3 saves
                // with view_status 2, while status 1 keeps the server's value.
                if(it.status == null || it.status !! != 1){
                    it.view_status = 2
                }
                DbManager(syncData.context).saveTickets(it)
                if (it.comment?.isNotEmpty() == true) {
                    it.comment!!.forEach { comment ->
                       DbManager(syncData.context).saveCommentforTicket(comment, it.id!!, it.status)
                    }
                }

            }
        } else {
            ErrorUtils.parseError(result)?.let {
                syncData.context.runOnUiThread {
                    Toast.makeText(syncData.context, it.message(), Toast.LENGTH_LONG).show()
                    syncData.OnSyncError(it)
                }
            }

        }

    }
}
