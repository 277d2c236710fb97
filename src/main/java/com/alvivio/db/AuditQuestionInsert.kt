/*
 * Saves the audit question JSON for one checklist response into AuditQuestionChecklistTable, keyed
 * by id and site code, and returns the inserted row id.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.insert

class AuditQuestionInsert(private val checklistResponse: ChecklistResponseTable) : Function1<SQLiteDatabase, Long>{
    /**
     * Only these three fields are written, because answers go to AuditAnswerChecklistTable.
     */
    override fun invoke(db: SQLiteDatabase): Long {
        return db.insert(AuditQuestionChecklistTable.TABLE_NAME,
                AuditQuestionChecklistTable.ID to checklistResponse.id,
                AuditQuestionChecklistTable.SITE_CODE to checklistResponse.siteCode,
                AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON to checklistResponse.checklistQuestion)
    }
}
