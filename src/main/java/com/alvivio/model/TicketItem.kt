/*
 * Holds the summary fields of one ticket, each nullable and null unless given.
 */
package com.alvivio.model

data class TicketItem(
    val site_name: String?=null,
    val issue: String?=null,
    val site_id: Int?=null,
    val sub_location_id: Int?=null,
    val created_at: String?=null,
    val sub_location_name: String?=null,
    val id: Int?=null,
    val ticket_number: String?=null,
    val status: Int?=null,
    val site_code: String?=null,
    val priority: Int?=null,
    var isLoading: Boolean = false
)
