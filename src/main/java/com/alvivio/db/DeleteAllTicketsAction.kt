/*
 * Deletes every row of the tickets table and returns how many rows were removed, zero when it was
 * already empty.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.delete

object DeleteAllTicketsAction : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(TicketsTable.TABLE_NAME)
    }
}
