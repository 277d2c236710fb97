/*
 * Wraps a list of bank entries with a message and status code.
 */
package com.alvivio.model

data class BankDetailsBaseResponse(
        val data:List<BankDetails>,
        val message_code:String,
        val status_code:Int

)
