/*
 * Table and column names for audit_question_checklist, including a site_code column.
 */
package com.alvivio.db

object AuditQuestionChecklistTable {
    val TABLE_NAME = "audit_question_checklist"
    val ID = "id"
    val SITE_CODE = "site_code"
    val CHECKLIST_QUESTION_JSON = "audit_checklist_question_json"
}
