/*
 * Stores one relation's id and its relation text as relation_name in onboarding_relationship,
 * returning the new row id or -1.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Releations
import org.jetbrains.anko.db.insert

internal class SaveOfflineReleationsInsert(val item: Releations) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {
    return db.insert("onboarding_relationship",
        "id" to item.id,
        "relation_name" to item.relation)
  }
}
