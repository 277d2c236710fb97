/*
 * Response envelope with message and status codes around a site designation list.
 */
package com.alvivio.model

data class DesignationBaseResponse(
    val message_code: String,
    val status_code: Int,
    val data: List<SiteDesignation>
)
