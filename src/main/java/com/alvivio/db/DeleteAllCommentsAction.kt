/*
 * Deletes every row of the comment table, since no where clause is given, and returns the deleted
 * row count.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.delete

object DeleteAllCommentsAction : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(CommentTable.TABLE_NAME)
    }
}
