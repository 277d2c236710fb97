/*
 * Table and column names for comment_ticket; ticket_id links each comment row to its ticket,
 * alongside sync and ticket status columns.
 */
package com.alvivio.db

object CommentTable {
    val TABLE_NAME = "comment_ticket"
    val TICKET_ID = "ticket_id"
    val ID = "id"
    val COMMENT_BY = "comment_by"
    val COMMENT = "comment"
    val CREATED_AT = "created_at"
    val USER_IDENTITY = "user_identity"
    val SYNC_STATUS = "sync_status"
    val TICKET_STATUS = "ticket_status"
}
