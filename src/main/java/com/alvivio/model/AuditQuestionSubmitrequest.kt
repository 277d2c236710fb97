/*
 * Submission payload of ids plus a ScoreItem list; the ids are var, the list is val.
 */
package com.alvivio.model

data class AuditQuestionSubmitrequest(
    var user_id: Int? = null,
    var site_id: Int? = null,
    var checklist_id: Int? = null,
    var checklist_type: Int? = null,
    val question_and_answers: List<ScoreItem>? = null
)
