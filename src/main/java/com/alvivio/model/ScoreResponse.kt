/*
 * Wraps a status code and message code around a ScoreData payload.
 */
package com.alvivio.model

data class ScoreResponse(
    val status_code: Int,
    val message_code: String,
    val data: ScoreData
)
