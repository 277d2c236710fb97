/*
 * Overwrites attendance, time in, time out and sync status on the attendance rows matching an
 * employee's employee_site_id and a date, returning the number of rows changed.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Employee
import org.jetbrains.anko.db.update

/*
* This class use to update atendance of employees
* */
internal class UpdateAttendanceUpdate(val employee: Employee, val date: String) : (SQLiteDatabase) -> Int {
  override fun invoke(db: SQLiteDatabase): Int {
    // Both keys are bound through ? placeholders, so employee_site_id is turned into a string
    // first; a result of 0 means no row exists yet for that employee on that day.
    return db.update(EmployeeAttendanceTable.TABLE_NAME, EmployeeAttendanceTable.ATTENDANCE to employee.attendance,
        EmployeeAttendanceTable.TIME_IN to employee.time_in,
        EmployeeAttendanceTable.TIME_OUT to employee.time_out,
        EmployeeAttendanceTable.SYNC_STATUS to employee.syncStatus
    ).whereSimple(EmployeeAttendanceTable.EMPLOYEE_SITE_ID + " = ?"
        + " AND " + EmployeeAttendanceTable.DATE + " = ?",
        employee.employee_site_id.toString(), date).exec()
  }

}
