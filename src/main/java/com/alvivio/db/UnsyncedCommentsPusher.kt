/*
 * Pushes each unsynced comment through SyncData, or clears the "syncing_process" flag when there
 * are none.
 */
package com.alvivio.db

import com.alvivio.model.CommentItem
import com.alvivio.utils.SharedPreferenceUtils

class UnsyncedCommentsPusher(private val list: ArrayList<CommentItem>,
                             private val syncData: SyncData,
                             private val refreshDbauthToken: String) : (SyncData) -> Unit {
    override fun invoke(it: SyncData) {
        if (list.isNotEmpty()) {
            // The last argument is true only for the final item; with three comments, indices 0
            // and 1 pass false and index 2 passes true.
            list.forEachIndexed { index, commentItem ->
                syncData.pushUnSyncedCommentList(refreshDbauthToken, commentItem, index == list.size - 1)
            }
        } else {
            SharedPreferenceUtils.writeBoolean(syncData.context, "syncing_process", false)
        }
    }
}
