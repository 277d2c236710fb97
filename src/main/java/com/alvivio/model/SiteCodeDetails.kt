/*
 * Non-null site id, code and name, all required at construction.
 */
package com.alvivio.model

data class SiteCodeDetails(
    val id: Int,
    val site_code : String,
    val site_name : String,
)
