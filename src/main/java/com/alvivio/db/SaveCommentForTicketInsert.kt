/*
 * Writes one comment row for a ticket into the comment table and returns the new row id, or -1 if
 * SQLite rejects the insert.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.CommentItem
import org.jetbrains.anko.db.insert

/*
* This class insert comment in db
* */
internal class SaveCommentForTicketInsert(val commentItem: CommentItem, val ticketId: Int, val ticketStatus: Int?) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {

    // A comment without a sync_status is saved with 2; ticketStatus may be null and is written as
    // given.
    return db.insert(CommentTable.TABLE_NAME,
        CommentTable.CREATED_AT to commentItem.created_at,
        CommentTable.TICKET_ID to ticketId,
        CommentTable.COMMENT_BY to commentItem.commented_by,
        CommentTable.COMMENT to commentItem.comment,
        CommentTable.USER_IDENTITY to commentItem.user_identity,
        CommentTable.SYNC_STATUS to (commentItem.sync_status?:2),
        CommentTable.TICKET_STATUS to ticketStatus

    )

  }
}
