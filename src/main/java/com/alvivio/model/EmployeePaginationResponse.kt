/*
 * One page of Employee items with current_page, last_page, from, total and next_page_url fields.
 */
package com.alvivio.model

data class EmployeePaginationResponse(
    val current_page: Int,
    val from: Int,
    val last_page: Int,
    val next_page_url: String,
    val path: String,
    val total: Int,
    val data: List<Employee>
)
