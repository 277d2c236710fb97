/*
 * Holds one checklist record decoded by Gson. Each Kotlin property is filled from the snake_case
 * JSON key named in its SerializedName annotation, and the record joins checklist, group, site and
 * user fields.
 */
package com.alvivio.model

import com.google.gson.annotations.SerializedName

data class QRChecklistDataModel (
    @SerializedName("checklist_name" ) val checklistName : String,
    @SerializedName("group_code"     ) val groupCode     : String,
    @SerializedName("group_id"       ) val groupId       : Int,
    @SerializedName("id"             ) val id            : Int,
    @SerializedName("segment"        ) val segment       : Int,
    @SerializedName("site_code"      ) val siteCode      : String,
    @SerializedName("site_id"        ) val siteId        : Int,
    @SerializedName("site_name"      ) val siteName      : String,
    @SerializedName("user_name"      ) val userName      : String
)
