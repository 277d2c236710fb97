/*
 * Holds total, present, absent and week-off attendance counts; every field is required.
 */
package com.alvivio.model

data class SiteAttendanceDetails(
    val total_count: Int,
    val present_count: Int,
    val absent_count: Int,
    val weekoff_count: Int

)
