/*
 * Pairs a checklist id with its question answers held in one string.
 */
package com.alvivio.model

data class ChecklistTableAnswer(
        var checklistId: Long,
        var questionAnswers: String)
