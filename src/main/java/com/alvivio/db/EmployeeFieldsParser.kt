/*
 * Copies time in, time out, attendance and sync status from one attendance row onto the given
 * Employee, changing that object instead of creating a new one.
 */
package com.alvivio.db

import com.alvivio.model.Employee

import org.jetbrains.anko.db.MapRowParser

class EmployeeFieldsParser(private val employee : Employee) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        employee.time_in=columns.getValue(EmployeeAttendanceTable.TIME_IN) as String
        employee.time_out=columns.getValue(EmployeeAttendanceTable.TIME_OUT) as String
        employee.attendance=columns.getValue(EmployeeAttendanceTable.ATTENDANCE) as String
        // SYNC_STATUS is read as text and parsed, so a non-numeric value throws
        // NumberFormatException.
        employee.syncStatus=(columns.getValue(EmployeeAttendanceTable.SYNC_STATUS) as String).toInt()
        return columns
    }
}
