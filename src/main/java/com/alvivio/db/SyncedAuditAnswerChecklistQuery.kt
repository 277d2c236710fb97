/*
 * Reads audit checklist answer rows with sync status 2 and collects each one into the caller's
 * list through SyncedAuditAnswerChecklistRowParser. The returned list holds that shared list once
 * per row.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.select

class SyncedAuditAnswerChecklistQuery(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) :
        (SQLiteDatabase) -> List<List<Any>> {
    override fun invoke(db: SQLiteDatabase): List<List<Any>> {
        return db.select(AuditAnswerChecklistTable.TABLE_NAME)
                .where("${ChecklistAnswerTable.SYNC_STATUS} = 2")
                .parseList(SyncedAuditAnswerChecklistRowParser(checklistResponseTableList))
    }
}
