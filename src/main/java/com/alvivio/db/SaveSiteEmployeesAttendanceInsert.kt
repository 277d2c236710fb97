/*
 * Inserts one attendance row for an employee, copying attendance and time in and out from the
 * Employee, and returns the new row id or -1.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Employee
import com.alvivio.utils.SilaUtils
import org.jetbrains.anko.db.insert

class SaveSiteEmployeesAttendanceInsert(val employees: Employee) : (SQLiteDatabase) -> Long {

  override fun invoke(db: SQLiteDatabase): Long {

    // The date comes from SilaUtils.getDateFormatForServer() at insert time and sync status is the
    // string "2"; the attendance updates match rows on employee_site_id plus date.
    return db.insert(EmployeeAttendanceTable.TABLE_NAME,
        EmployeeAttendanceTable.ID to employees.id,
        EmployeeAttendanceTable.EMPLOYEE_ID to employees.employee_id,
        EmployeeAttendanceTable.EMPLOYEE_SITE_ID to employees.employee_site_id,
        EmployeeAttendanceTable.ATTENDANCE to employees.attendance,
        EmployeeAttendanceTable.TIME_IN to employees.time_in,
        EmployeeAttendanceTable.TIME_OUT to employees.time_out,
        EmployeeAttendanceTable.DATE to SilaUtils.getDateFormatForServer(),
        EmployeeAttendanceTable.SYNC_STATUS to "2"
    )
  }

}
