/*
 * Collects every checklist answer row whose sync status is 0 and appends each one, as a
 * ChecklistResponseTable, to the caller's list.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.select

internal class UnSyncedQrChecklistQuery(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>): Function1<SQLiteDatabase, List<Any>> {
    override fun invoke(db: SQLiteDatabase): List<Any> {

        // Entries already in the list are kept, so calling this twice with one list duplicates the
        // rows.
        return db.select(ChecklistAnswerTable.TABLE_NAME).
                where(ChecklistAnswerTable.SYNC_STATUS + " = 0").
                parseList(
                        UnSyncedQrChecklistRowParser(checklistResponseTableList = checklistResponseTableList)
                )
    }
}
