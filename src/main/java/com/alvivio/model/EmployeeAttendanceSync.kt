/*
 * Mutable holder whose var data list of EmployeeSync records can be reassigned.
 */
package com.alvivio.model

class EmployeeAttendanceSync (
    var data: List<EmployeeSync>
)
