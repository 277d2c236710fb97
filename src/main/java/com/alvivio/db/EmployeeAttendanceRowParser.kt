/*
 * Builds an EmployeeSync from each attendance row and appends it to the caller's list, which is
 * returned after every row.
 */
package com.alvivio.db

import com.alvivio.model.EmployeeSync
import com.alvivio.utils.SilaUtils

import java.util.ArrayList

import org.jetbrains.anko.db.MapRowParser

/**
 * The override narrows the return type from List<Any> to ArrayList<EmployeeSync>, which Kotlin
 * allows because List is covariant.
 */
class EmployeeAttendanceRowParser(private val siteId: String, private val employeesList: ArrayList<EmployeeSync>) : MapRowParser<List<Any>> {
    override fun parseRow(columns: Map<String, Any?>): ArrayList<EmployeeSync> {
        var employeeSync = EmployeeSync()
        employeeSync.attendance = columns.getValue(EmployeeAttendanceTable.ATTENDANCE) as String
        employeeSync.date = columns.getValue(EmployeeAttendanceTable.DATE) as String
        employeeSync.employee_id = columns.getValue(EmployeeAttendanceTable.EMPLOYEE_ID) as String
        employeeSync.employee_site_id = columns.getValue(EmployeeAttendanceTable.EMPLOYEE_SITE_ID) as String
        // site_id comes from the constructor, not from a column of the row.
        employeeSync.site_id = siteId
        // Both time columns go through SilaUtils.formatTimeFromServer before they are stored. A
        // null time column makes the String cast throw.
        employeeSync.time_in = SilaUtils.formatTimeFromServer(columns.getValue(EmployeeAttendanceTable.TIME_IN) as String)
        employeeSync.time_out = SilaUtils.formatTimeFromServer(columns.getValue(EmployeeAttendanceTable.TIME_OUT) as String)
        employeesList.add(employeeSync)

        return employeesList
    }
}
