/*
 * Response record carrying a list of Releations entries alongside message and status codes.
 */
package com.alvivio.model

data class EmployeeReleationShipResponse(
    val data: List<Releations>,
    val message_code: String,
    val status_code: Int
)
