/*
 * Turns a ticket row into a Ticket by passing the columns to DbManager, and puts the result in an
 * ObjectRef as well as returning it.
 */
package com.alvivio.db

import com.alvivio.model.Ticket
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class TicketByIdRowParser(private val ticket: Ref.ObjectRef<Ticket>,
                          private val manager: DbManager) : MapRowParser<Ticket> {
    override fun parseRow(columns: Map<String, Any?>): Ticket {
        ticket.element = manager.parseSingleTicket(columns)
        // This is a second call, so the returned Ticket and ticket.element come from separate
        // calls.
        return manager.parseSingleTicket(columns)
    }
}
