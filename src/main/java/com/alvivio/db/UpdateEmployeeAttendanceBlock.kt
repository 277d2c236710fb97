/*
 * Passed to a database call, it looks up the attendance row for one employee site id and date and
 * hands the match to UpdateEmployeeAttendanceParseOpt. When no row matches, it inserts a new
 * attendance row through the manager. The outcome goes back through a shared BooleanRef because
 * invoke returns Unit.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Employee
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

internal class UpdateEmployeeAttendanceBlock(private val employee: Employee, private val date: String,
                                             private val result: Ref.BooleanRef,private var manager: DbManager) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        val parser = db.select(EmployeeAttendanceTable.TABLE_NAME)
            .whereArgs("${EmployeeAttendanceTable.EMPLOYEE_SITE_ID} = ${employee.employee_site_id} AND ${EmployeeAttendanceTable.DATE} = {date}",
                "date" to date)
        // The employee site id is written straight into the SQL text, while the date is bound
        // through the {date} placeholder.
        val attendanceModel = parser.parseOpt(UpdateEmployeeAttendanceParseOpt(result,manager, employee, date))
        attendanceModel ?: run {
            result.element = manager.insertAttendance(employee, date)
        }
    }
}
