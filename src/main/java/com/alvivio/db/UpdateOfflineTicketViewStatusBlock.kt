package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.update

internal class UpdateOfflineTicketViewStatusBlock (private val viewStatus: Int, private val id: Int):(SQLiteDatabase)-> Int{
    /**
     * Sets view_status on one ticket only if it is currently 1 and returns the count of changed
     * rows, which is 0 when the id is missing or the status is already different.
     */
    override fun invoke(db: SQLiteDatabase): Int {
        return db.update(TicketsTable.TABLE_NAME, TicketsTable.VIEW_STATUS to viewStatus)
            .where(TicketsTable.ID + "=$id AND ${TicketsTable.VIEW_STATUS}=1").exec()
    }
}
