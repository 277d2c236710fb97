/*
 * Holds one page of EmployeeOnBoardDetails items with its page numbers, item range, counts and
 * neighbouring page URLs.
 */
package com.alvivio.model

data class OnBoardingDetails(
    val current_page: Int,
    val `data`: List<EmployeeOnBoardDetails>,
    val from: Int,
    val last_page: Int,
    val next_page_url: Any,
    val path: String,
    val per_page: Int,
    val prev_page_url: Any,
    val to: Int,
    val total: Int
)
