/*
 * Passes each ticket row to DbManager.parseTicket and appends the result to the shared list, which
 * is returned after every row.
 */
package com.alvivio.db

import com.alvivio.model.TicketItem

import java.util.ArrayList

import org.jetbrains.anko.db.MapRowParser

class TicketRowParser(private val manager: DbManager, private val ticketList: ArrayList<TicketItem>) : MapRowParser<List<TicketItem>> {
    override fun parseRow(columns: Map<String, Any?>): List<TicketItem> {
        val item = manager.parseTicket(columns)
        ticketList.add(item)
        return ticketList
    }
}
