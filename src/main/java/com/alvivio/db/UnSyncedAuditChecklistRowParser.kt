/*
 * Converts each audit answer row into a ChecklistResponseTable holding id, answer JSON and sync
 * status, then appends it to the caller's list. Unlike the synced parser, it does not read the
 * timestamp.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.MapRowParser

class UnSyncedAuditChecklistRowParser(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) :
        MapRowParser<List<Any>> {
    override fun parseRow(columns: Map<String, Any?>): ArrayList<ChecklistResponseTable> {
        val checklistItem = ChecklistResponseTable()
        checklistItem.id = (columns.getValue(AuditAnswerChecklistTable.ID) as Long).toInt()
        checklistItem.checklistAnswer = columns.getValue(AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON) as String
        checklistItem.syncStatus = (columns.getValue(AuditAnswerChecklistTable.SYNC_STATUS) as Long).toInt()
        checklistResponseTableList.add(checklistItem)
        // Every call returns the same growing list. With two rows, both parseList entries point to
        // one two-item list.
        return checklistResponseTableList

    }
}
