/*
 * Response record wrapping message and status codes around one EmployeePaginationResponse payload.
 */
package com.alvivio.model

data class EmployeeBaseResponse(
    val message_code: String,
    val status_code: Int,
    val data: EmployeePaginationResponse
)
