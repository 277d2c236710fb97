/*
 * Writes one assigned-user row into AssignUserTicketTable with Anko's insert helper and returns
 * the row id that SQLiteDatabase.insert reports, or -1 if the insert fails.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.UserItem

import org.jetbrains.anko.db.insert

class AssignUserInsert(val users : UserItem) : Function1<SQLiteDatabase, Long>{
    override fun invoke(db: SQLiteDatabase): Long =
            db.insert(AssignUserTicketTable.TABLE_NAME,
                    AssignUserTicketTable.ID to users.id,
                    AssignUserTicketTable.EMail to users.email,
                    AssignUserTicketTable.EMPLOYEE_CODE to users.employee_code,
                    AssignUserTicketTable.NAME to users.name)
}
