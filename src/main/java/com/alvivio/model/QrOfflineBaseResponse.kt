/*
 * Carries a list of ChecklistResponse items plus a message code, message text and status code.
 */
package com.alvivio.model

data class QrOfflineBaseResponse(
    val message_code: String,
    val message: String,
    val status_code: Int,
    val data:List<ChecklistResponse>
)
