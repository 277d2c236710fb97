/*
 * Checklist with its type, name, segment, section, timestamps and question items; every field is
 * nullable and defaults to null, and scheduleType accepts any value.
 */
package com.alvivio.model

data class Data(
    val checklistType: Int? = null,
    val scheduleType: Any? = null,
    val checklistName: String? = null,
    val updatedAt: String? = null,
    val segment: Int? = null,
    val createdAt: String? = null,
    val section: String? = null,
    val id: Int? = null,
    val questionData: List<QuestionDataItem?>? = null
)
