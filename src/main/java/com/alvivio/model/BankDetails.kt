/*
 * Pairs a bank name, empty by default, with an optional id.
 */
package com.alvivio.model

data class BankDetails(
        var bank_name:String="",
        var id:Int ?=null
)
