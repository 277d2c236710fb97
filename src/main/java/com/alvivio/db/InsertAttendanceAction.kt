/*
 * Inserts one attendance row built from an Employee's fields plus the given date string, and
 * reports success through a BooleanRef out-parameter.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Employee
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.insert

class InsertAttendanceAction(private val employee : Employee, private val date :String,
                           private val result: Ref.BooleanRef) {
    operator fun invoke(db: SQLiteDatabase) {
        // insert returns the new row id, or -1 when SQLite rejects the row.
        if(db.insert(EmployeeAttendanceTable.TABLE_NAME,
                EmployeeAttendanceTable.ID to employee.id,
                EmployeeAttendanceTable.EMPLOYEE_ID to employee.employee_id,
                EmployeeAttendanceTable.EMPLOYEE_SITE_ID to employee.employee_site_id,
                EmployeeAttendanceTable.ATTENDANCE to employee.attendance,
                EmployeeAttendanceTable.TIME_IN to employee.time_in,
                EmployeeAttendanceTable.TIME_OUT to employee.time_out,
                EmployeeAttendanceTable.DATE to date,
                EmployeeAttendanceTable.SYNC_STATUS to employee.syncStatus)!= -1L){
            // result is only ever set to true, so on failure it keeps the value the caller gave
            // it, and the caller must start it at false.
            result.element = true
        }
    }
}
