/*
 * Wraps a single AuditChecklist in data beside status and message fields, all nullable.
 */
package com.alvivio.model

data class AuditChecklistBaseResponse(
    val statusCode: Int? = null,
    val data: AuditChecklist? = null,
    val messageCode: String? = null
)
