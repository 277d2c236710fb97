/*
 * All three fields are required and non-null, unlike the other response classes here.
 */
package com.alvivio.model

data class AuditDownloadResponse(
    val data: String,
    val messageCode: String,
    val statusCode: Int
)
