/*
 * Names audit_answer_checklist and its columns; the answer column reuses the question table's
 * column name.
 */
package com.alvivio.db

object AuditAnswerChecklistTable {
    val TABLE_NAME = "audit_answer_checklist"
    val ID = "id"
    val CHECKLIST_ANSWER_JSON = "audit_checklist_question_json"
    val SYNC_STATUS = "sync_status"
    val TIMESTAMP = "timestamp"
}
