/*
 * Stores the id and question JSON of one checklist question row in a new ChecklistResponseTable,
 * which it places in the shared reference.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class ChecklistRowParser(private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        checklistResponseTable.element = ChecklistResponseTable()
        // ID must hold an integer: a NULL or non-Long value makes the cast throw before any field
        // is set.
        checklistResponseTable.element?.id = (columns.getValue(ChecklistQuestionTable.ID) as Long).toInt()
        checklistResponseTable.element?.checklistQuestion = columns.getValue(ChecklistQuestionTable.CHECKLIST_QUESTION_JSON) as String
        return columns
    }
}
