/*
 * Immutable response record pairing message and status codes with an integer isAuditor value.
 */
package com.alvivio.model

data class EmployeeAuditOrNotBaseResponse(
    val message_code: String,
    val status_code: Int,
    val isAuditor: Int
)
