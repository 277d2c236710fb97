/*
 * Holds a start time and an end time, both kept as unparsed strings.
 */
package com.alvivio.model

data class QRChecklistTimeData(
    val end_time: String,
    val start_time: String
)
