/*
 * Saves one Ticket as a row of the tickets table, mapping model fields onto columns (created_by to
 * reporter id, user_id to assignee id, file_path to image) and returning the new row id or -1.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Ticket
import com.alvivio.utils.SilaUtils
import org.jetbrains.anko.db.insert

class SaveTicketsInsert(val ticket: Ticket) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {

    // Null fields get defaults before the insert: sync_status becomes 2, updated_at becomes the
    // current date and time from SilaUtils, and sub_location_id and view_status become 0; every
    // other field is copied unchanged.
    return db.insert(TicketsTable.TABLE_NAME,
        TicketsTable.ID to ticket.id,
        TicketsTable.TICKET_NO to ticket.ticket_number,
        TicketsTable.ISSUE to ticket.issue,
        TicketsTable.PRIORITY to ticket.priority,
        TicketsTable.SITE_CODE to ticket.site_code,
        TicketsTable.TICKET_TYPE to ticket.ticket_type,
        TicketsTable.TICKET_STATUS to ticket.status,
        TicketsTable.END_DATE to ticket.endDate,
        TicketsTable.REPORTER_ID to ticket.created_by,
        TicketsTable.ASSIGNEE_ID to ticket.user_id,
        TicketsTable.IMAGE to ticket.file_path,
        TicketsTable.SYNC_STATUS to (ticket.sync_status?:2),
        TicketsTable.SITE_NAME to ticket.site_name,
        TicketsTable.ASSIGNEE_NAME to ticket.assingee_name,
        TicketsTable.REPORTER_NAME to ticket.reporter_name,
        TicketsTable.SITE_ID to ticket.site_id,
        TicketsTable.CREATED_DATE to ticket.created_at,
        TicketsTable.UPDATED_AT to (ticket.updated_at?:SilaUtils.getCurrentDateAndTimeFormate()),
        TicketsTable.SUB_LOCATION_ID to (ticket.sub_location_id ?: 0),
        TicketsTable.VIEW_STATUS to (ticket.view_status ?: 0)
    )
  }

}
