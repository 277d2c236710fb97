/*
 * Maps each unsynced checklist answer row to a ChecklistResponseTable and appends it to the shared
 * list that the query passed in.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.MapRowParser

class UnSyncedQrChecklistRowParser(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) : MapRowParser<List<ChecklistResponseTable>> {
    override fun parseRow(columns: Map<String, Any?>): ArrayList<ChecklistResponseTable> {
        val checklistResponseTable = ChecklistResponseTable()

        checklistResponseTable.id = (columns.getValue(ChecklistAnswerTable.ID) as Long).toInt()
        checklistResponseTable.checklistAnswer = columns.getValue(ChecklistAnswerTable.CHECKLIST_ANSWER_JSON) as String
        checklistResponseTable.syncStatus = (columns.getValue(ChecklistAnswerTable.SYNC_STATUS) as Long).toInt()

        checklistResponseTableList.add(checklistResponseTable)
        // The same list object is returned for every row, so parseList's result holds that list
        // once per row; the caller's own list carries the parsed entries.
        return checklistResponseTableList

    }
}
