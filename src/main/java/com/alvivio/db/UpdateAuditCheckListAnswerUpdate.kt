/*
 * Rewrites the answer JSON and sync status of the audit answer row whose ID equals the response's
 * id, returning the number of rows updated.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.update

class UpdateAuditCheckListAnswerUpdate(val checklistResponse: ChecklistResponseTable) : (SQLiteDatabase) -> Int {

  override fun invoke(db: SQLiteDatabase): Int {

    // ID is also written, but with the same value it is matched on, so the row keeps its key.
    return db.update(AuditAnswerChecklistTable.TABLE_NAME,
        AuditAnswerChecklistTable.ID to checklistResponse.id,
        AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON to checklistResponse.checklistAnswer,
        AuditAnswerChecklistTable.SYNC_STATUS to checklistResponse.syncStatus

    )
        .where(AuditAnswerChecklistTable.ID + "=" + checklistResponse.id).exec()
  }

}
