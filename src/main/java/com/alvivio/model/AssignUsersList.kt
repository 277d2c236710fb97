package com.alvivio.model

/**
 * Response envelope wrapping a list of AssignUserItem records plus codes.
 */
data class AssignUsersList(
        val data: List<AssignUserItem>,
        val message_code: String,
        val status_code: Int
)
