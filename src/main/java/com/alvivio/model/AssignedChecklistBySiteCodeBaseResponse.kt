/*
 * Wraps an AssignedChecklistBySiteCodeResponse page with a status code and a message code.
 */
package com.alvivio.model

data class AssignedChecklistBySiteCodeBaseResponse (
    val status_code:Int,
    val message_code:String,
    val data:AssignedChecklistBySiteCodeResponse
)
