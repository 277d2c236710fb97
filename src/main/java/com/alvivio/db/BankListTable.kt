/*
 * Compile-time constant names for the onboarding bank list table and columns.
 */
package com.alvivio.db

object BankListTable {
    const val TABLE_NAME = "onboarding_bank_list"
    const val ID = "id"
    const val BANK_NAME = "bank_name"
}
