/*
 * Looks up one ticket by id. The row parser builds the ticket through DbManager.parseSingleTicket
 * and also stores it in the shared ObjectRef.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Ticket
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

class TicketByIdQuery(private val id: Int,
                      private val ticket: Ref.ObjectRef<Ticket>,
                      private val manager: DbManager) {
    operator fun invoke(db: SQLiteDatabase): Ticket? {
        val select = db.select(TicketsTable.TABLE_NAME)
        // With no matching row, parseOpt returns null and ticket.element is left unchanged.
        return select.where(TicketsTable.ID + "=" + id)
            .parseOpt(TicketByIdRowParser(ticket, manager))
    }
}
