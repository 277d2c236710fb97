/*
 * Holds one designation's numeric id, code string and display name.
 */
package com.alvivio.model

data class DesignationDetails(
    val designation_code: String,
    val id: Int,
    val name: String
)
