/*
 * Holds one page of AssignedChecklistData with its paging fields; every parameter has a default,
 * so an empty page can be built without arguments.
 */
package com.alvivio.model

data class AssignedChecklistBySiteCodeResponse(
    val current_page:Int = 0,
    var data:List<AssignedChecklistData> = ArrayList(),
    val from:Int = 0,
    val last_page:Int = 0,
    val next_page_url:String = "",
    val path:String = "",
    val per_page:Int = 0,
    val prev_page_url:String = "",
    val to:Int = 0,
    val total:Int = 0
)
