/*
 * Wraps one TicketList page with a status code and a message code, all nullable.
 */
package com.alvivio.model

data class TicketListBaseResponse(
    val statusCode: Int?=null,
    val data: TicketList?=null,
    val messageCode: String?=null
)
