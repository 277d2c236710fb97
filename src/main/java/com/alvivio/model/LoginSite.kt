/*
 * Immutable site entry with identifiers, latitude and longitude, and float range and radius.
 */
package com.alvivio.model

data class LoginSite(
    val site_id: String,
    val site_name: String,
    val site_code: String,
    val latitude: Double,
    val longitude: Double,
    val range: Float,
    val radius: Float
)
