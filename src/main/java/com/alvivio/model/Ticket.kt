/*
 * Models a ticket in which every field is nullable and defaults to null, so a partial record can
 * be built. Fields such as issue, priority, sync_status and comment are var and can change after
 * creation. Status, ticket_number and created_at are val. endDate is typed Any?, so it accepts any
 * value.
 */
package com.alvivio.model

data class Ticket(
    var endDate: Any? = null,
    var ticket_type: Int? = null,
    var file_path: String? = null,
    val group_code: String? = null,
    var issue: String? = null,
    val ticket_number: String? = null,
    var sub_location_id: Int? = null,
    val created_at: String? = null,
    val site_code: String? = null,
    val site_name: String? = null,
    val group_id: Int? = null,
    var site_id: Int? = null,
    val sub_location_name: String? = null,
    var comment: MutableList<CommentItem>? = null,
    var id: Int? = null,
    var priority: Int? = null,
    val status: Int? = null,
    val reporter_name: String? = null,
    val assingee_name: String? = null,
    var created_by: Int? = null,
    var user_id: Int? = null,
    var sync_status: Int? = null,
    var updated_at: String? = null,
    var view_status: Int? = null
)
