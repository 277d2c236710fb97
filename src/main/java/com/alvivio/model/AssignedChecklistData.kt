/*
 * Mutable record of an assigned checklist plus an isLoading flag; every field has a default.
 */
package com.alvivio.model

data class AssignedChecklistData(

    var id: Int = 0,
    var site_code: String = "",
    var checklist_id: Int = 0,
    var checklist_name: String = "",
    var isLoading: Boolean = false
)
