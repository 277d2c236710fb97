package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.update

internal class UpdateTicketStatusBlock (private val viewStatus:Int,private val ticketStatus:Int,private val ticketId: Int):(SQLiteDatabase)-> Int{
    /**
     * Changes view and ticket status together, only for a ticket whose ticket_status is 1; the
     * constructor takes the ticket id last, unlike updateTicketStatus in DbSource.
     */
    override fun invoke(db: SQLiteDatabase): Int {
        return db.update(TicketsTable.TABLE_NAME, TicketsTable.VIEW_STATUS to viewStatus,TicketsTable.TICKET_STATUS to ticketStatus)
            .where(TicketsTable.ID + "=$ticketId AND ${TicketsTable.TICKET_STATUS}=1").exec()
    }
}
