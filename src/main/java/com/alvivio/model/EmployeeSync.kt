/*
 * Mutable attendance record for one employee, site and date; every field defaults to an empty
 * string.
 */
package com.alvivio.model

data class EmployeeSync(
    var attendance: String? = "",
    var date: String = "",
    var employee_id: String = "",
    var employee_site_id: String = "",
    var site_id: String = "",
    var time_in: String = "",
    var time_out: String = ""
)
