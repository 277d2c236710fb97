/*
 * Builds a ChecklistResponseTable from one checklist answer row, setting its id, answer JSON and
 * sync status, and stores it in the shared reference for the caller to read.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class ChecklistAnswerRowParser(private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        checklistResponseTable.element = ChecklistResponseTable()
        checklistResponseTable.element?.id = (columns.getValue(ChecklistAnswerTable.ID) as Long).toInt()
        checklistResponseTable.element?.checklistAnswer = columns.getValue(ChecklistAnswerTable.CHECKLIST_ANSWER_JSON) as String
        // Unlike the audit answer parser, this one reads no timestamp column.
        checklistResponseTable.element?.syncStatus = (columns.getValue(ChecklistAnswerTable.SYNC_STATUS) as Long).toInt()
        return columns
    }
}
