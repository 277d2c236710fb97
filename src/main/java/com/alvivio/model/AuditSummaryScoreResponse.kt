/*
 * Wraps one optional scored checklist with a status code and message code.
 */
package com.alvivio.model

data class AuditSummaryScoreResponse(
		val status_code: Int? = null,
		val data: AuditScoreChecklist? = null,
		val message_code: String? = null
)
