/*
 * Maps each audit checklist row into a ChecklistResponseTable and appends it to a list the caller
 * owns, which is never cleared here.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.MapRowParser

class AuditChecklistBySiteCodeRowParser(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>)
    : MapRowParser<List<Any>> {
    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): ArrayList<ChecklistResponseTable> {
        val checklistResponseTable = ChecklistResponseTable()
        // SQLite integers arrive as Long, so the id is cast and then narrowed to Int.
        checklistResponseTable.id = (columns.getValue(AuditQuestionChecklistTable.ID) as Long).toInt()
        checklistResponseTable.checklistQuestion = columns.getValue(AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON) as String
        checklistResponseTable.siteCode = columns.getValue(AuditQuestionChecklistTable.SITE_CODE) as String
        checklistResponseTableList.add(checklistResponseTable)
        // Because the same list comes back for every row, three rows give parseList an outer list
        // of three references to one list holding three items.
        return checklistResponseTableList
    }
}
