/*
 * Maps each comment row onto a CommentItem and appends it to the caller's shared list.
 */
package com.alvivio.db

import com.alvivio.model.CommentItem

import org.jetbrains.anko.db.MapRowParser

class UnSyncedCommentRowParser(private val comments: ArrayList<CommentItem>) : MapRowParser<List<CommentItem>> {
    override fun parseRow(columns: Map<String, Any?>): List<CommentItem> {
        val item = CommentItem()
        // The text columns are cast straight to String and the integer columns go from Long to
        // Int. A null in any of these columns throws during the cast.
        item.comment = columns.getValue(CommentTable.COMMENT) as String
        item.commented_by = columns.getValue(CommentTable.COMMENT_BY) as String
        item.created_at = columns.getValue(CommentTable.CREATED_AT) as String
        item.user_identity = (columns.getValue(CommentTable.USER_IDENTITY) as Long).toInt()
        item.id = (columns.getValue(CommentTable.ID) as Long).toInt()
        item.ticketId = (columns.getValue(CommentTable.TICKET_ID) as Long).toInt()
        item.ticketStatus = (columns.getValue(CommentTable.TICKET_STATUS) as Long).toInt()
        comments.add(item)
        // Returns the shared list, not just the new item. For two rows, the result holds the same
        // two-item list twice.
        return comments
    }
}
