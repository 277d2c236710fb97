/*
 * Selects comments whose sync status is 0 and lets UnSyncedCommentRowParser append each one as a
 * CommentItem to the caller's comments list.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.CommentItem

import org.jetbrains.anko.db.select

class UnSyncedCommentQuery(private val comments: ArrayList<CommentItem>) :
        (SQLiteDatabase) -> List<List<CommentItem>> {
    override fun invoke(db: SQLiteDatabase): List<List<CommentItem>> {
        return db.select(CommentTable.TABLE_NAME)
                .where("${CommentTable.SYNC_STATUS}=0")
                .parseList(UnSyncedCommentRowParser(comments))
    }
}
