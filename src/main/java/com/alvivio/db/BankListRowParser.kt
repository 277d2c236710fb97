package com.alvivio.db

import com.alvivio.model.BankDetails
import org.jetbrains.anko.db.MapRowParser

class BankListRowParser(private val banksList: ArrayList<BankDetails>) : MapRowParser<List<Any>> {

    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): List<BankDetails> {
        val bankDetails = BankDetails()
        // A NULL id or bank_name fails its cast and aborts the whole parse; ids beyond Int range
        // wrap.
        bankDetails.id = (columns.getValue("id") as Long).toInt()
        bankDetails.bank_name = columns.getValue("bank_name") as String
        banksList.add(bankDetails)

        return banksList
    }
}
