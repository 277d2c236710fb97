/*
 * Selects tickets whose sync status is 2 and whose view status is 1. Each row goes to
 * OfflineTodoViewTicketStatusRowParser, which fills the caller's ticketIdList.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.select

class OfflineTodoViewTicketStatusQuery(private val ticketIdList: ArrayList<Int>) :
        (SQLiteDatabase) -> List<List<Any>> {
    override fun invoke(db: SQLiteDatabase): List<List<Any>> {
        return db.select(TicketsTable.TABLE_NAME)
                .where("${TicketsTable.SYNC_STATUS}=2" +
                        " AND ${TicketsTable.VIEW_STATUS}=1")
                .parseList(OfflineTodoViewTicketStatusRowParser(ticketIdList))
    }
}
