/*
 * Response wrapping a list of tickets with a message code and status.
 */
package com.alvivio.model

data class OfflineTicketResponse(
    val data: List<Ticket>,
    val message_code: String,
    val status_code: Int,
)
