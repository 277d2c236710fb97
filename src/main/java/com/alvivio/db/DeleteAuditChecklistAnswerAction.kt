/*
 * Deletes the audit checklist answer rows whose ID column equals the given response's id and
 * returns the number deleted. The id is placed into the where text directly, so zero matches
 * simply returns 0.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.delete

class DeleteAuditChecklistAnswerAction(private val checklistResponse: ChecklistResponseTable) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(AuditAnswerChecklistTable.TABLE_NAME,
                "${AuditAnswerChecklistTable.ID} = ${checklistResponse.id}")
    }
}
