/*
 * Response envelope carrying message and status codes around a single employee.
 */
package com.alvivio.model

data class EmployeeAttendance(
    val message_code: String,
    val status_code: Int,
    val data: Employee
)
