/*
 * Stores a ChecklistResponseTable's id and its checklistQuestion text in the site table's
 * SITE_JSON column, returning the new row id or -1.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.insert

class SaveUserSitesInsert(val checklistResponse: ChecklistResponseTable) : (SQLiteDatabase) -> Long {

  override fun invoke(db: SQLiteDatabase): Long {

    return db.insert(SiteTable.TABLE_NAME,
        SiteTable.ID to checklistResponse.id,
        SiteTable.SITE_JSON to checklistResponse.checklistQuestion)
  }


}
