/*
 * Comment with author, creation time, text, sync status and ticket links; every field except
 * user_identity defaults to null.
 */
package com.alvivio.model

data class CommentItem(
        var commented_by: String ?= null,
        var created_at: String ?= null,
        var comment: String ?= null,
        var user_identity: Int = 0,
        var id: Int ?= null,
        var sync_status: Int ?= null,
        var ticketId: Int ?= null,
        var ticketStatus: Int ?= null
)
