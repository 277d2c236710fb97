/*
 * Wraps a list of QRChecklistTimeData entries with a message code and an integer status code.
 */
package com.alvivio.model

data class QRChecklistTimeResponse(
    val `data`: List<QRChecklistTimeData>,
    val message_code: String,
    val status_code: Int
)
