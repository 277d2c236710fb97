/*
 * Loads every comment whose TICKET_ID equals the given ticket id and fills the caller's list
 * through CommentRowParser.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.CommentItem

import java.util.ArrayList

import org.jetbrains.anko.db.select

class CommentsByTicketQuery(private val ticketId: Int, private val comments: ArrayList<CommentItem>) : Function1<SQLiteDatabase, List<List<CommentItem>>> {
    /**
     * The Int id is concatenated into the where text. The result holds the one shared list once
     * per matching row.
     */
    override fun invoke(db: SQLiteDatabase): List<List<CommentItem>> =
            db.select(CommentTable.TABLE_NAME).where(CommentTable.TICKET_ID + "=" +ticketId)
                    .parseList(CommentRowParser(comments))
}
