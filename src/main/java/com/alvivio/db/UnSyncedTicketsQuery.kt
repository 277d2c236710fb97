/*
 * Selects all tickets with sync status 0 and lets UnSyncedTicketsRowParser append each one to the
 * caller's tickets list, which holds the parsed tickets afterwards.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Ticket
import org.jetbrains.anko.db.select

internal class UnSyncedTicketsQuery(private val tickets: ArrayList<Ticket>) : Function1<SQLiteDatabase, List<Any>> {
    override fun invoke(db: SQLiteDatabase): List<Any> {
        return db.select(TicketsTable.TABLE_NAME)
                .where(TicketsTable.SYNC_STATUS + "=0")
                .parseList(
                        UnSyncedTicketsRowParser(tickets)
                )
    }
}
