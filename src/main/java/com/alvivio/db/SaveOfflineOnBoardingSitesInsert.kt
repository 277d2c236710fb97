/*
 * Stores one site as a row of onboarding_sitelist and returns the new row id or -1; the item's id
 * fills both the id and site_id columns.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.SiteByUser
import org.jetbrains.anko.db.insert

internal class SaveOfflineOnBoardingSitesInsert(val item: SiteByUser) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {
    return db.insert("onboarding_sitelist",
        "id" to item.id,
        "site_id" to item.id,
        "site_name" to item.site_name,
        "site_code" to item.site_code
    )
  }

}
