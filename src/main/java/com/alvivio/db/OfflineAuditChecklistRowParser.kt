/*
 * Fills a ChecklistResponseTable supplied by the caller in place from an audit question row, with
 * no reference holder; each parsed row overwrites the id and question, so the last row wins.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.MapRowParser

class OfflineAuditChecklistRowParser(private val checklistResponseTable: ChecklistResponseTable) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        checklistResponseTable.id = (columns.getValue(AuditQuestionChecklistTable.ID) as Long).toInt()
        checklistResponseTable.checklistQuestion = columns.getValue(AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON) as String
        return columns
    }
}
