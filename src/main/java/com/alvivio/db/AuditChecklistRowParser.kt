/*
 * Copies the id and question JSON of one audit question row into a new ChecklistResponseTable held
 * by the shared reference, leaving the answer fields as the constructor sets them.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class AuditChecklistRowParser(private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        checklistResponseTable.element = ChecklistResponseTable()
        // A NULL or non-integer ID makes the Long cast throw.
        checklistResponseTable.element?.id = (columns.getValue(AuditQuestionChecklistTable.ID) as Long).toInt()
        checklistResponseTable.element?.checklistQuestion = columns.getValue(AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON) as String
        return columns
    }
}
