/*
 * Deletes the ticket row whose ID equals the given ticket's id and returns the number of rows
 * removed, 0 if none matched.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.Ticket

import org.jetbrains.anko.db.delete

class DeleteTicketAction(private val ticket: Ticket) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(TicketsTable.TABLE_NAME,
                "${TicketsTable.ID}=${ticket.id}")
    }
}
