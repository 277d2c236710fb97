/*
 * Reads audit checklist answer rows with sync status 0 and appends each one to the caller's list
 * through UnSyncedAuditChecklistRowParser. The outer result repeats that list once per row.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.select

class UnSyncedAuditChecklistQuery(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) :
        (SQLiteDatabase) -> List<List<Any>> {
    override fun invoke(db: SQLiteDatabase): List<List<Any>> {
        return db.select(AuditAnswerChecklistTable.TABLE_NAME)
                .where("${ChecklistAnswerTable.SYNC_STATUS} = 0")
                .parseList(UnSyncedAuditChecklistRowParser(checklistResponseTableList))
    }
}
