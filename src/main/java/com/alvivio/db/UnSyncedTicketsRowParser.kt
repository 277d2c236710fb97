/*
 * Converts one ticket row into a Ticket and appends it to the shared list; parseList calls it once
 * per row in cursor order, so the list keeps the order of the query.
 */
package com.alvivio.db

import com.alvivio.model.Ticket
import org.jetbrains.anko.db.MapRowParser

class UnSyncedTicketsRowParser(private val tickets: ArrayList<Ticket>) : MapRowParser<List<Ticket>> {
    override fun parseRow(columns: Map<String, Any?>): List<Ticket> {
        val ticket = Ticket()

        // Each integer column is cast to Long and narrowed with toInt; a NULL in any column makes
        // a cast throw, which stops the whole parse after the earlier rows have already been
        // appended.
        ticket.id = (columns.getValue(TicketsTable.ID) as Long).toInt()
        ticket.issue = columns.getValue(TicketsTable.ISSUE) as String
        // ASSIGNEE_ID fills user_id, while REPORTER_ID further down fills created_by.
        ticket.user_id = (columns.getValue(TicketsTable.ASSIGNEE_ID) as Long).toInt()
        ticket.priority = (columns.getValue(TicketsTable.PRIORITY) as Long).toInt()
        ticket.site_id = (columns.getValue(TicketsTable.SITE_ID) as Long).toInt()
        ticket.ticket_type = (columns.getValue(TicketsTable.TICKET_TYPE) as Long).toInt()
        ticket.created_by = (columns.getValue(TicketsTable.REPORTER_ID) as Long).toInt()
        ticket.endDate = columns.getValue(TicketsTable.END_DATE) as String
        ticket.file_path = columns.getValue(TicketsTable.IMAGE) as String
        ticket.sub_location_id = (columns.getValue(TicketsTable.SUB_LOCATION_ID) as Long).toInt()

        tickets.add(ticket)
        return tickets
    }
}
