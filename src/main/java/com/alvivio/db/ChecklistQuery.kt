/*
 * Fetches one checklist question row by id and passes it to ChecklistRowParser, whose effect on
 * the shared reference is the real result; when no row matches, the parser is skipped entirely.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

internal class ChecklistQuery(private val checklistId: Int, private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : Function1<SQLiteDatabase, Any?> {
    override fun invoke(db: SQLiteDatabase): Any? {
        return db.select(ChecklistQuestionTable.TABLE_NAME).where(ChecklistQuestionTable.ID + " = " + checklistId).parseOpt(
                ChecklistRowParser(checklistResponseTable = checklistResponseTable)
        )
    }
}
