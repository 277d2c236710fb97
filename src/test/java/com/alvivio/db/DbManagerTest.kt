/*
 * Robolectric tests that drive DbManager over the app context and read back what the sync jobs
 * would read. The tests cover attendance kept per employee and day, tickets and their comments
 * queued until sent, the view status of tickets, and checklist answers stored by id. Before each
 * test the employees table is emptied. The checklist test also deletes its own rows in a finally
 * block, so nothing it queues is left for a later sync.
 */
package com.alvivio.db

import com.alvivio.TestApp
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.CommentItem
import com.alvivio.model.Employee
import com.alvivio.model.Ticket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The offline store the sync jobs read and mark, through the real DbHelper. */
@RunWith(RobolectricTestRunner::class)
class DbManagerTest {

    /**
     * Set fresh in setUp before every test.
     */
    private lateinit var db: DbManager
    /**
     * A yyyy-MM-dd date used as the attendance key.
     */
    private val day = "2026-01-05"

    @Before
    fun setUp() {
        db = DbManager(TestApp.context)
        db.clearEmployeesTable()
    }

    @Test
    fun attendanceIsKeptPerDayAndSentToSyncUntilMarkedSynced() {
        val guard = Employee(id = 1, employee_id = 10, site_id = 5, employee_code = "E1", employee_name = "Asha",
            employee_site_id = 100, attendance = null, designation_id = 3, designation_name = "Guard")
        db.saveSiteEmployeesList(guard)
        // updateEmployeeAttendance returns true when the row was written.
        assertTrue(db.updateEmployeeAttendance(guard.copy(attendance = "P", time_in = "09:00:00", time_out = "18:00:00"), day))
        // A second save the same day changes that day's row instead of adding one.
        assertTrue(db.updateEmployeeAttendance(guard.copy(attendance = "A", time_in = "10:00:00", time_out = "17:00:00"), day))

        // single() fails if the second save had added a row, and the fields must show the second
        // save's values.
        val read = db.loadEmployeesFromDb(day).single()
        assertEquals(listOf("Asha", "A", "10:00:00", "17:00:00"), listOf(read.employee_name, read.attendance, read.time_in, read.time_out))
        // On a date with no record the employee is still listed once, but with null attendance.
        assertNull(db.loadEmployeesFromDb("2026-01-06").single().attendance)

        // 10 is the employee_id and "5" the site id, passed as a string.
        val toSync = db.loadEmployeeAttendanceFromDbToSync(10, "5").single()
        // The queued record stores ids as strings and time_in cut to hours and minutes, so
        // "10:00:00" comes back as "10:00".
        assertEquals(listOf("100", day, "A", "10:00", "5"), listOf(toSync.employee_site_id, toSync.date, toSync.attendance, toSync.time_in, toSync.site_id))
        // Marked by employee_site_id and date, after which nothing is left to sync.
        db.updateAttendanceSyncStatus("100", day)
        assertTrue(db.loadEmployeeAttendanceFromDbToSync(10, "5").isEmpty())
    }

    @Test
    fun ticketsMadeOfflineGoToSyncAndServerTicketsToTheList() {
        db.saveTickets(ticket(7, sync = null))
        db.saveTickets(ticket(8, sync = 0))

        val read = db.getOfflineTicketById(7)!!
        assertEquals(listOf("Gate broken", "T-7", "Site A", 2, 1), listOf(read.issue, read.ticket_number, read.site_name, read.priority, read.status))
        // An id that was never saved gives null, not an exception.
        assertNull(db.getOfflineTicketById(99))
        // A ticket from the server is stored as synced (2); one made offline (0) is listed with it and waits for sync.
        assertEquals(listOf(7, 8), db.loadOfflineCreatedTickets("5", hashMapOf()).map { it.id!! }.sorted())
        // Only ticket 8 has sync_status 0, so it is the only unsynced ticket.
        val unsynced = db.getAllUnSyncedTicketsList().single()
        assertEquals(listOf(8, "Gate broken", "/tmp/a.jpg"), listOf(unsynced.id, unsynced.issue, unsynced.file_path))
        // After the delete the unsynced queue is empty.
        db.deleteTicket(unsynced)
        assertTrue(db.getAllUnSyncedTicketsList().isEmpty())

        // A ticket opened offline (view status 1) is reported once, until marked seen (2).
        db.updateTicketStatus(1, 7, 1)
        assertEquals(listOf(7), db.getAllOfflineTodoViewTicketStatus())
        db.updateOfflineTicketViewStatus(2, 7)
        assertTrue(db.getAllOfflineTodoViewTicketStatus().isEmpty())

        // The comment is filed under ticket 7 with ticket status 1, and sync_status 0 puts it in
        // the unsynced queue.
        db.saveCommentforTicket(CommentItem("Ravi", "2026-01-05 10:00:00", "On it", 1, sync_status = 0), 7, 1)
        assertEquals(listOf("On it"), db.loadOfflineCommentsById(7).map { it.comment })
        val comment = db.getAllUnSyncedCommentList().single()
        // The queued comment carries the ticket id and status given when it was saved.
        assertEquals(listOf(7, 1), listOf(comment.ticketId, comment.ticketStatus))
        db.deleteTicketComment(comment.id!!)
        assertTrue(db.getAllUnSyncedCommentList().isEmpty())
    }

    @Test
    fun answersSavedOfflineAreReadBackByTheirChecklistId() {
        // The QR answer and the audit answer go into separate stores with their own save, read and
        // delete calls; only the audit answer has a timestamp.
        val qr = ChecklistResponseTable(id = 41, checklistAnswer = """{"checklist_id":41,"question_and_answers":[]}""", syncStatus = 0)
        val audit = ChecklistResponseTable(id = 42, checklistAnswer = """{"checklist_id":42,"question_and_answers":[]}""", syncStatus = 0, timestamp = day)
        // Deleting first makes sure ids 41 and 42 are absent before the saves.
        db.deleteChecklistAnswer(qr)
        db.deleteAuditChecklistAnswer(audit)
        db.saveCheckListAnswer(qr)
        db.saveAuditCheckListAnswer(audit)
        try {
            assertEquals(qr.checklistAnswer, db.getChecklistAnswerFromDb(41)!!.checklistAnswer)
            assertEquals(audit.checklistAnswer, db.getAuditAnswerFromDb(42)!!.checklistAnswer)
        } finally {
            // Left queued, they would be sent by the sync of a later test.
            db.deleteChecklistAnswer(qr)
            db.deleteAuditChecklistAnswer(audit)
        }
    }

    /**
     * Builds a ticket with the given id and sync_status and otherwise fixed fields; site_id 5
     * matches the "5" used in the list query.
     */
    private fun ticket(id: Int, sync: Int?) = Ticket(
        endDate = "2026-01-10", ticket_type = 1, file_path = "/tmp/a.jpg", issue = "Gate broken", ticket_number = "T-$id",
        created_at = "2026-01-05 09:00:00", site_code = "S5", site_name = "Site A", site_id = 5, id = id, priority = 2,
        status = 1, reporter_name = "Asha", assingee_name = "Ravi", created_by = 10, user_id = 11, sync_status = sync
    )
}
