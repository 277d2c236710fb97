/*
 * Deletes the comment row whose ID equals commentId and returns how many rows were removed,
 * normally 0 or 1.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.delete

class DeleteTicketCommentAction(private val commentId: Int) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(CommentTable.TABLE_NAME,
                "${CommentTable.ID}=$commentId")
    }
}
