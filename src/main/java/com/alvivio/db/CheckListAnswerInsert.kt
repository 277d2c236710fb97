/*
 * Inserts a checklist answer row into ChecklistAnswerTable under the response id, with its sync
 * status, and returns the row id from Anko's insert.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.insert

class CheckListAnswerInsert(private val checklistResponse: ChecklistResponseTable) : Function1<SQLiteDatabase, Long>{
    /**
     * Unlike AuditAnswerInsert, this insert writes no timestamp.
     */
    override fun invoke(db: SQLiteDatabase): Long {
        return db.insert(ChecklistAnswerTable.TABLE_NAME,
                ChecklistAnswerTable.ID to checklistResponse.id,
                ChecklistAnswerTable.CHECKLIST_ANSWER_JSON to checklistResponse.checklistAnswer,
                ChecklistAnswerTable.SYNC_STATUS to checklistResponse.syncStatus)
    }

}
