/*
 * Immutable designation record holding its code, name, designation_id, id and site_id.
 */
package com.alvivio.model

data class EmployeeDesignation(
    val designation_code: String,
    val designation_id: Int,
    val designation_name: String,
    val id: Int,
    val site_id: Int
)
