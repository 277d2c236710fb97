/*
 * Describes a question with its type, dropdown choices and section, plus mutable answer, score,
 * comment, image and ticket fields.
 */
package com.alvivio.model

/**
 * Weightage is a nullable String here, unlike the Int weightage in ScoreItem.
 */
data class ScoreQuestionItem(

    val question: String? = null,
    val question_type: Int? = null,
    val dropdown_values: List<DropdownItem>? = null,
    val section:String?=null,
    var answer: String="",
    var comment : String="",
    var is_captured:Int=0,
    var score:String="",
    var capture_image:String ="",
    var image_path:String ="",
    var isUploaded: Boolean = true,
    var isTicketCreated : Boolean = false,
    val question_weightage: String? =null,

)
