/*
 * Looks up one audit answer row by id and hands it to AuditAnswerRowParser, which stores the
 * parsed result in the caller's reference holder rather than in the return value.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

internal class AuditAnswerQuery(private val checklistId: Int, private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : Function1<SQLiteDatabase, Any?> {
    override fun invoke(db: SQLiteDatabase): Any? {
        // The Int id is joined into the clause, so 7 gives "<ID> = 7"; with no matching row the
        // parser is never called and the holder keeps its earlier element.
        return db.select(AuditAnswerChecklistTable.TABLE_NAME).where(AuditAnswerChecklistTable.ID + " = " + checklistId).parseOpt(
                AuditAnswerRowParser(checklistResponseTable = checklistResponseTable)
        )
    }
}
