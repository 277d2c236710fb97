/*
 * Fetches one audit question row by id and lets AuditChecklistRowParser write it into the caller's
 * reference holder; the value returned here is only the raw column map, or null when no row
 * matches.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

internal class AuditChecklistQuery(private val checklistId: Int, private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : Function1<SQLiteDatabase, Any?> {
    override fun invoke(db: SQLiteDatabase): Any? {
        return db.select(AuditQuestionChecklistTable.TABLE_NAME).where(AuditQuestionChecklistTable.ID + " = " + checklistId).parseOpt(
                AuditChecklistRowParser(checklistResponseTable = checklistResponseTable)
        )
    }
}
