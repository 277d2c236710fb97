/*
 * Pairs a message code and status code with non-null SiteAttendanceDetails data.
 */
package com.alvivio.model

data class SiteAttendanceDetailsBaseResponse(
    val message_code : String,
    val status_code : Int,
    val data : SiteAttendanceDetails
)
