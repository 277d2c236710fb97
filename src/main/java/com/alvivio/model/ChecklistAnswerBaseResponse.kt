/*
 * Wraps a status code and a message code around a list of checklist answers.
 */
package com.alvivio.model

data class ChecklistAnswerBaseResponse (
    val status_code: Int,
    val message_code: String,
    val data: List<ChecklistAnswerResponse>
)
