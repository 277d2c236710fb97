/*
 * Stores one audit checklist answer as a row of AuditAnswerChecklistTable, including its sync
 * status and timestamp, and returns the new row id from Anko's insert.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.insert

class AuditAnswerInsert(private val checklistResponse: ChecklistResponseTable) : Function1<SQLiteDatabase, Long>{
    override fun invoke(db: SQLiteDatabase): Long {
        // The answer JSON is stored exactly as given, and nothing here checks its content.
        return db.insert(AuditAnswerChecklistTable.TABLE_NAME,
                AuditAnswerChecklistTable.ID to checklistResponse.id,
                AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON to checklistResponse.checklistAnswer,
                AuditAnswerChecklistTable.SYNC_STATUS to checklistResponse.syncStatus,
                AuditAnswerChecklistTable.TIMESTAMP to checklistResponse.timestamp)
    }

}
