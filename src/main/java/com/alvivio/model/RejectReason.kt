/*
 * Pairs a required numeric id with a reason name.
 */
package com.alvivio.model

data class RejectReason(
        var id:Int,
        var reason_name:String
)
