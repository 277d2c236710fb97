/*
 * Holds the table and column names for attendance rows, one per employee site id and date, with a
 * sync flag.
 */
package com.alvivio.db

object EmployeeAttendanceTable {
    val TABLE_NAME = "employees_attendance"
    val ID = "id"
    val EMPLOYEE_ID = "employee_id"
    val EMPLOYEE_SITE_ID = "employee_site_id"
    val ATTENDANCE = "attendance"
    val TIME_IN = "time_in"
    val TIME_OUT = "time_out"
    val DATE = "date"
    val SYNC_STATUS = "sync_status"
}
