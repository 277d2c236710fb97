/*
 * Holds one page of AssignUserItem records with its page numbers, item bounds, totals and
 * next/previous page URLs.
 */
package com.alvivio.model

data class UserData(
    val current_page: Int,
    val data: List<AssignUserItem>,
    val from: Int,
    val last_page: Int,
    val next_page_url: String,
    val path: String,
    val per_page: String,
    val prev_page_url: Any,
    val to: Int,
    val total: Int
)
