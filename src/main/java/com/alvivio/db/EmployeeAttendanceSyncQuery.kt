/*
 * Fetches up to limitCount attendance rows whose SYNC_STATUS is 0 and parses them into
 * EmployeeSync items tagged with siteId.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.EmployeeSync

import java.util.ArrayList

import org.jetbrains.anko.db.select

class EmployeeAttendanceSyncQuery(private val limitCount: Int, private val siteId: String,
    private val employeesList: ArrayList<EmployeeSync>) : Function1<SQLiteDatabase, List<List<Any>>> {
    /**
     * With no ORDER BY, SQLite decides which rows fill the batch.
     */
    override fun invoke(db: SQLiteDatabase): List<List<Any>> = db.select(EmployeeAttendanceTable.TABLE_NAME)
            .where(EmployeeAttendanceTable.SYNC_STATUS + " = 0").limit(limitCount)
            .parseList(EmployeeAttendanceRowParser(siteId,employeesList))
}
