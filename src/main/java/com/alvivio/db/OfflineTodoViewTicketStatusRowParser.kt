/*
 * Reads each row's ID, which SQLite returns as a Long, and narrows it to Int. It appends the id to
 * the caller's list and returns that same list.
 */
package com.alvivio.db

import org.jetbrains.anko.db.MapRowParser

class OfflineTodoViewTicketStatusRowParser(private val ticketIdList: ArrayList<Int>) : MapRowParser<List<Any>> {
    override fun parseRow(columns: Map<String, Any?>): List<Any> {
        val id = columns.getValue(TicketsTable.ID) as Long
        ticketIdList.add(id.toInt())
        return ticketIdList
    }

}
