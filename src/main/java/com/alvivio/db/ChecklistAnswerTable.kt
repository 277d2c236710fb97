/*
 * Table and column names for checklist_answer, including a sync status column.
 */
package com.alvivio.db

object ChecklistAnswerTable {
    val TABLE_NAME = "checklist_answer"
    val ID = "id"
    val CHECKLIST_ANSWER_JSON = "checklist_answer_json"
    val SYNC_STATUS = "sync_status"
}
