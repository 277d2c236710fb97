/*
 * Reads every onboarding_bank_list row and appends each one, as BankDetails, to the caller's
 * banksList, which is not cleared first.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.BankDetails
import org.jetbrains.anko.db.select

class BankListQuery(private val banksList: ArrayList<BankDetails>) {

    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        val select = db.select("onboarding_bank_list")
        return select.parseList(BankListRowParser(banksList))
    }
}
