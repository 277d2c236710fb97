/*
 * Selects one site's tickets, binding siteId as the only ? argument, and parses each row through
 * DbManager into the caller's list.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.TicketItem

import java.util.ArrayList

import org.jetbrains.anko.db.select

class CreatedTicketsQuery(private val siteId: String, private val sysQuery: String,
    private val startQuery: String, private val statusQuery: String,
    private val priorityQuery: String, private val latestRecordQuery: String,
    private val manager: DbManager,
    private val ticketList: ArrayList<TicketItem>) : Function1<SQLiteDatabase, List<List<TicketItem>>> {
    override fun invoke(db: SQLiteDatabase): List<List<TicketItem>> {
        // The five extra strings are appended raw, in this order, after "= ?". Together they must
        // continue that clause as valid SQL, and any ? they add has no bound argument.
        return db.select(TicketsTable.TABLE_NAME).whereSimple(TicketsTable.SITE_ID + "= ?" +
                sysQuery + startQuery + statusQuery + priorityQuery
                + latestRecordQuery, siteId).parseList(TicketRowParser(manager,ticketList))
    }
}
