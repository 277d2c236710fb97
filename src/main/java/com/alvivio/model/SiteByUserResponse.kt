/*
 * Holds a status code, message code and an untyped, reassignable data payload.
 */
package com.alvivio.model

data class SiteByUserResponse(
    val status_code: Int = 0,
    val message_code: String = "",
    var data: Any? = null
)
