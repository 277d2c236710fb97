/*
 * Response record carrying a list of EmployeeDesignation entries alongside message and status
 * codes.
 */
package com.alvivio.model

data class EmployeeDesignationResponse(
    val data: List<EmployeeDesignation>,
    val message_code: String,
    val status_code: Int
)
