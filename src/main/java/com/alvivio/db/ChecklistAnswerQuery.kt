/*
 * Reads one checklist answer row by id through ChecklistAnswerRowParser, which fills the caller's
 * reference holder; when no row matches, that holder is left untouched and null is returned.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

internal class ChecklistAnswerQuery(private val checklistId: Int, private val checklistResponseTable: Ref.ObjectRef<ChecklistResponseTable?>) : Function1<SQLiteDatabase, Any?> {
    override fun invoke(db: SQLiteDatabase): Any? {
        return db.select(ChecklistAnswerTable.TABLE_NAME).where(ChecklistAnswerTable.ID + " = " + checklistId).parseOpt(
                ChecklistAnswerRowParser(checklistResponseTable)
        )
    }
}
