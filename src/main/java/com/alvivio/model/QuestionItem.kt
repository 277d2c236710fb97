/*
 * Holds one question with its type and dropdown choices, plus mutable answer, comment and captured
 * image fields.
 */
package com.alvivio.model

data class QuestionItem(
        val question: String? = null,
        val question_type: String? = null,
        val dropdown_values: List<String>? = null,
        val is_captured: Int = 0,
        var capture_image : String = "",
        val is_report :Any? = null,
        var answer :String = "",
        var comment : String = "",
        var isTicketCreated:Boolean = false
)
