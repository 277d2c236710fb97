/*
 * Turns one audit answer row into a fresh ChecklistResponseTable and publishes it through the
 * shared reference, which is how the query's caller receives it.
 */
package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class AuditAnswerRowParser(private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : MapRowParser<Any> {
    override fun parseRow(columns: Map<String, Any?>): Any {
        // A new object replaces any earlier element, so a reused holder never mixes fields from
        // two rows.
        checklistResponseTable.element = ChecklistResponseTable()
        // Integer columns arrive as Long and toInt wraps out-of-range values (4294967297 becomes
        // 1); a NULL value makes the cast throw.
        checklistResponseTable.element?.id = (columns.getValue(AuditAnswerChecklistTable.ID) as Long).toInt()
        checklistResponseTable.element?.checklistAnswer = columns.getValue(AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON) as String
        checklistResponseTable.element?.syncStatus = (columns.getValue(AuditAnswerChecklistTable.SYNC_STATUS) as Long).toInt()
        checklistResponseTable.element?.timestamp = columns.getValue(AuditAnswerChecklistTable.TIMESTAMP) as String
        return columns
    }
}
