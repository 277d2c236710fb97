/*
 * Names the Tickets table and its column keys as string constants, so code can refer to the
 * columns by field rather than by literal.
 */
package com.alvivio.db

object TicketsTable {

    val TABLE_NAME = "Tickets"

    val SYNC_STATUS = "sync_status"
    val TICKET_NO = "ticket_no"
    val ID = "id"
    val CREATED_DATE = "created_date"
    val ISSUE = "issue"
    val TICKET_TYPE = "ticket_type"
    val IMAGE = "image"
    val ASSIGNEE_NAME = "assignee_name"
    val ASSIGNEE_ID = "assignee_id"
    val PRIORITY = "priority"
    val SITE_NAME = "site_name"
    val SITE_CODE = "site_code"
    val SITE_ID = "site_id"
    /**
     * The field is TICKET_STATUS, but the column key is just status.
     */
    val TICKET_STATUS = "status"
    val REPORTER_NAME = "reporter_name"
    val REPORTER_ID = "reporter_id"
    val END_DATE = "end_date"
    val UPDATED_AT = "updated_at"
    val SUB_LOCATION_ID = "sublocation_id"
    val VIEW_STATUS = "view_status"
}
