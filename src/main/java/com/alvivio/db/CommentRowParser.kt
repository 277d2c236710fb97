/*
 * Maps each comment row to a CommentItem and appends it to the caller's list, which is returned
 * after every row.
 */
package com.alvivio.db

import com.alvivio.model.CommentItem

import java.util.ArrayList

import org.jetbrains.anko.db.MapRowParser

class CommentRowParser(private val comments: ArrayList<CommentItem>) : MapRowParser<List<CommentItem>> {
    override fun parseRow(columns: Map<String, Any?>): List<CommentItem> {
        var item = CommentItem()
        item.comment = columns.getValue(CommentTable.COMMENT) as String
        item.commented_by = columns.getValue(CommentTable.COMMENT_BY) as String
        item.created_at = columns.getValue(CommentTable.CREATED_AT) as String
        // Anko reads integer columns as Long, so they are cast to Long and then narrowed to Int. A
        // missing column or a null value makes these casts throw.
        item.user_identity = (columns.getValue(CommentTable.USER_IDENTITY) as Long).toInt()
        item.id = (columns.getValue(CommentTable.ID) as Long).toInt()
        comments.add(item)
        return comments
    }
}
