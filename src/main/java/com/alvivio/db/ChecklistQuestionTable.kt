/*
 * Table name plus the id and question JSON column names for checklist_question.
 */
package com.alvivio.db

object ChecklistQuestionTable {
    val TABLE_NAME = "checklist_question"
    val ID = "id"
    val CHECKLIST_QUESTION_JSON = "checklist_question_json"
}
