/*
 * Wraps a list of checklist entries with a message code and status code.
 */
package com.alvivio.model

data class QRChecklistBaseResponse (
    val data: List<QRChecklistDataModel>,
    val message_code: String,
    val status_code: Int
)
