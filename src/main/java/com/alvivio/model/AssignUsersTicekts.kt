package com.alvivio.model

/**
 * Response envelope wrapping a single UserData payload plus codes.
 */
data class AssignUsersTicekts(
        val data: UserData,
        val message_code: String,
        val status_code: Int
)
