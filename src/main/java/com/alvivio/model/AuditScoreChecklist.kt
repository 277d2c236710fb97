/*
 * Describes a scored checklist for one site, with its names, ids and question items; every field
 * is nullable and defaults to null.
 */
package com.alvivio.model

data class AuditScoreChecklist(
		val site_name: String? = null,
		val checklist_type: Int? = null,
		val checklist_name: String? = null,
		val checklist_id: Int? = null,
		val site_id: Int? = null,
		val sub_location_id: Any? = null,
		val sub_location_name: Any? = null,
		val id: Int? = null,
		val site_code: String? = null,
		val question_data: List<ScoreQuestionItem>? = null
)
