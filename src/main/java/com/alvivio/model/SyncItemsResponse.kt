/*
 * Holds a sync reply's message, status code and one integer data value.
 */
package com.alvivio.model

data class SyncItemsResponse(
    val message: String,
    val status_code: Int,
    val data: Int
)
