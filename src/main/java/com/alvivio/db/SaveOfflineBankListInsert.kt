/*
 * Stores one bank's id and name as a row of onboarding_bank_list, returning the new row id or -1
 * on failure.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.BankDetails
import org.jetbrains.anko.db.insert

internal class SaveOfflineBankListInsert(val item: BankDetails) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {
    return db.insert(
        "onboarding_bank_list",
        "id" to item.id,
        "bank_name" to item.bank_name)
  }
}
