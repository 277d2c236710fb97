/*
 * Immutable checklist record whose every property is nullable and defaults to null, including the
 * question_data list and its entries; schedule_type is Any?, so callers must check its type.
 */
package com.alvivio.model

data class AuditChecklist(
    val checklist_type: Int? = null,
    val schedule_type: Any? = null,
    val checklist_name: String? = null,
    val updated_at: String? = null,
    val segment: Int? = null,
    val created_at: String? = null,
    val section: String? = null,
    val id: Int? = null,
    val question_data: List<QuestionItem?>? = null
)
