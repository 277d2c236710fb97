package com.alvivio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName fixes the JSON keys. Java serialization also takes in the SummaryQuestion
 * elements, which are Serializable too.
 */
data class SummaryCheckList(
    @SerializedName("user_id") var user_id: Int,
    @SerializedName("site_id") var site_id: Int,
    @SerializedName("sub_location_id") var sub_location_id: Int,
    @SerializedName("checklist_id") var checklist_id: Int,
    @SerializedName("checklist_type") var checklist_type: Int,
    @SerializedName("question_and_answers") var question_and_answers: ArrayList<SummaryQuestion>,
    @SerializedName("created_at") var created_at: String="",
) :Serializable
