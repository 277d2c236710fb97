/*
 * Builds a ChecklistResponseTable from each audit answer row, including the timestamp, and appends
 * it to the caller's list.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.MapRowParser

class SyncedAuditAnswerChecklistRowParser(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) : MapRowParser<List<Any>> {
    override fun parseRow(columns: Map<String, Any?>): ArrayList<ChecklistResponseTable> {
        val checklistItem = ChecklistResponseTable()
        // SQLite integers arrive as Long, so each is cast and then narrowed to Int. A missing key
        // makes getValue throw, and a null value makes the cast throw.
        checklistItem.id = (columns.getValue(AuditAnswerChecklistTable.ID) as Long).toInt()
        checklistItem.checklistAnswer = columns.getValue(AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON) as String
        checklistItem.syncStatus = (columns.getValue(AuditAnswerChecklistTable.SYNC_STATUS) as Long).toInt()
        checklistItem.timestamp = columns.getValue(AuditAnswerChecklistTable.TIMESTAMP) as String
        checklistResponseTableList.add(checklistItem)
        // Returns the shared list itself. After three rows, all three parseList entries refer to
        // the same three-item list.
        return checklistResponseTableList

    }
}
