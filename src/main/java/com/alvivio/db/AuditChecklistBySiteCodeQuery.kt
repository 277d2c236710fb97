/*
 * Selects every audit checklist row whose SITE_CODE equals siteCode and adds each one, as a
 * ChecklistResponseTable, to the caller's list through AuditChecklistBySiteCodeRowParser.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.select

class AuditChecklistBySiteCodeQuery(private val siteCode: String,
                                    private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) {
    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        val select = db.select(AuditQuestionChecklistTable.TABLE_NAME)
        // siteCode is bound to the ? placeholder rather than concatenated.
        return select.whereSimple(AuditQuestionChecklistTable.SITE_CODE + " = ?", siteCode)
            .parseList(AuditChecklistBySiteCodeRowParser(checklistResponseTableList))
    }
}
