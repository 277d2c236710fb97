/*
 * Links a designation, by id, name and code, to a site id.
 */
package com.alvivio.model

data class SiteDesignation(
    val id: Int,
    val designation_id: Int,
    val site_id: Int,
    val designation_name: String,
    val designation_code: String,
)
