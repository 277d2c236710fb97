/*
 * Holds one scored answer; every field has a default, so it builds without arguments.
 */
package com.alvivio.model

data class ScoreItem(
    var question: String = "",
    var answer: String = "",
    var score: String = "",
    var weightage: Int=0,
    val section:String?="",
    var is_captured:Int=0,
    var capture_image:String="",
    var comment : String ="",
    var isUploaded: Boolean = true

)
