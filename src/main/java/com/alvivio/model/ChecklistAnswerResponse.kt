/*
 * Holds one answered checklist question with its image, comment and answer.
 */
package com.alvivio.model

data class ChecklistAnswerResponse (
    val question_id: Int,
    val question: String,
    val capture_image: String,
    val comment: String,
    val answer: String
)
