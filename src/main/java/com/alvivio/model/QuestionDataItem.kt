/*
 * Describes one question; every field is nullable and defaults to null, so an instance can be
 * built without any arguments.
 */
package com.alvivio.model

data class QuestionDataItem(
    val question: String? = null,
    val questionType: String? = null,
    val dropdownValues: List<Any?>? = null,
    val isCaptured: Any? = null,
    val isReport: Any? = null
)
