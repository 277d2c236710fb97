package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.update

internal class UpdateTicketBlock(private val date: String, private val id: Int) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        // Sets updated_at on the ticket whose id matches; the Char '=' joins into text such as
        // "id=7", and the returned count is 0 when no ticket has that id.
        return db.update(TicketsTable.TABLE_NAME,TicketsTable.UPDATED_AT to date).where(TicketsTable.ID + '=' + id).exec()
    }
}
