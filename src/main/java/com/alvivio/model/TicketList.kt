/*
 * Holds one page of TicketItem entries with the counts and links that place it among the other
 * pages.
 */
package com.alvivio.model

data class TicketList(
    val path: String?=null,
    val perPage: String?=null,
    val total: Int?=null,
    val data: List<TicketItem>?=null,
    val lastPage: Int?=null,
    val nextPageUrl: String?=null,
    val from: Int?=null,
    val to: Int?=null,
    val prevPageUrl: Any?=null,
    val currentPage: Int?=null
)
