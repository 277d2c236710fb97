/*
 * Holds one Ticket with a status code and a message code, all nullable and null by default.
 */
package com.alvivio.model

data class TicketDetailsResponse(
    val status_code:Int?=null,
    val data: Ticket?=null,
    val message_code: String?=null,
)
