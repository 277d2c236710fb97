/*
 * Wraps a checklist payload with a string message code and an integer status code.
 */
package com.alvivio.model

data class ChecklistBaseResponse(
    val message_code: String,
    val status_code: Int,
    val data: ChecklistResponse
)
