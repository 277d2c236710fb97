/*
 * Response envelope with codes, a message and one UserLoginData payload.
 */
package com.alvivio.model

data class ApiBaseResponse(val message_code: String,
                           val message: String,
                           val status_code: Int,
                           val data: UserLoginData)
