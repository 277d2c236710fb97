/*
 * Wraps a list of AuditOfflineData with a status code and a message code.
 */
package com.alvivio.model

data class AuditOfflineBaseResponse(
    val status_code:Int,
    val message_code:String,
    val data:List<AuditOfflineData>
)
