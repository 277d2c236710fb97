/*
 * Like AuditChecklistBaseResponse, but data carries a Data object; all fields are nullable.
 */
package com.alvivio.model

data class AuditChecklistResponse(
    val statusCode: Int? = null,
    val data: Data? = null,
    val messageCode: String? = null
)
