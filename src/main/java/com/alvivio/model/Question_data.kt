/*
 * Describes one checklist question and converts it to a ScoreQuestionItem.
 */
package com.alvivio.model

data class Question_data(
        val question: String,
        val question_type: Int,
        val section: String,
        val question_weightage: Int,
        val dropdown_values: List<DropdownItem>,
        val is_captured: String) {
        /**
         * Parses is_captured as an integer and passes the weightage as its decimal text, so
         * weightage 5 becomes "5". The dropdown values are copied into a new mutable list.
         */
        fun toScoreQuestionItem() : ScoreQuestionItem =
                ScoreQuestionItem(question, question_type, dropdown_values.toMutableList(), section, "", "", is_captured?.toInt() ?: 0, "", "", "", true, false, "$question_weightage")
}
