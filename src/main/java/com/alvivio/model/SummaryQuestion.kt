/*
 * Holds one question with its answer; capture_image and comment default to empty strings.
 */
package com.alvivio.model

import java.io.Serializable

data class SummaryQuestion(
    var question: String,
    var answer: String,
    var capture_image:String ="",
    var comment:String = "",
    val is_report: Int = 0,
    var isUploaded: Boolean = true
) : Serializable
