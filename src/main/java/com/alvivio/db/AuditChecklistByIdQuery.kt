/*
 * Looks up one audit checklist row by numeric id and maps it with OfflineAuditChecklistRowParser,
 * which is given the supplied ChecklistResponseTable.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.select

class AuditChecklistByIdQuery(private val checklistId: Int,
                              private val checklistResponseTable: ChecklistResponseTable){
    operator fun invoke(db: SQLiteDatabase): Any? {
        val select = db.select(AuditQuestionChecklistTable.TABLE_NAME)
        // The Int id is concatenated into the predicate, and parseOpt gives null when no row
        // matches.
        return select.where(AuditQuestionChecklistTable.ID+ " = "+  checklistId)
            .parseOpt(OfflineAuditChecklistRowParser(checklistResponseTable))
    }
}
