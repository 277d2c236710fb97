/*
 * Loads every SiteTable row into the caller's list as a ChecklistResponseTable, with the SITE_JSON
 * text stored in checklistQuestion beside the id.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.select

class SitesQuery(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>,
                    ) {

    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        val select = db.select(SiteTable.TABLE_NAME)
        return select.parseList(SitesRowParser(checklistResponseTableList))
    }
}
