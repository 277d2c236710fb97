/*
 * Logs a supervisor in at one site, with the tickets reply replaced, then checks what the download
 * left behind. It reads the site's ids and the download flags from shared preferences, compares
 * list sizes in the local database with the stub server's own lists, and reads two JSON files
 * written during the download. tearDown settles pending work before restoring the replies, so the
 * replaced ticket answer reaches no later test.
 */
package com.alvivio.download

import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Choosing a site downloads the offline data into the db and files before home opens. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @After
    fun tearDown() {
        TestApp.settle()
        ServerReplies.restore()
    }

    @Test
    fun choosingASiteDownloadsItsOfflineDataThenOpensHome() {
        // A ticket with comments may come without a status.
        TestApp.server
        // The replaced reply adds ticket 13 without a status, while ticket 12 keeps the server's.
        // The db must therefore hold 12 with the server's status and 13 with null.
        ServerReplies.answer("checklist/getAllTicketsOffline" to ServerReplies.ticketWithoutStatus(13))
        val home = TestApp.logIn("supervisor@example.com", "Super@123", "South Yard")
        val context = TestApp.context
        assertEquals(listOf("2", "South Yard", "SY02"), listOf("site_id", "site_name", "site_code").map { SharedPreferenceUtils.readString(context, it) })
        assertTrue(SharedPreferenceUtils.readBoolean(context, "save_data_status"))
        assertFalse(SharedPreferenceUtils.readBoolean(context, "is_download_in_progress"))

        val db = DbManager(home)
        val server = TestApp.server.state()
        // South Yard's four employees, and the lists the offline screens read.
        assertEquals(4, db.loadEmployeesFromDb("2026-01-05").count { it.site_id == 2 })
        assertEquals(server.banks().size, db.getOfflineBankList().size)
        assertEquals(server.relationships().size, db.getOfflinereleations().size)
        assertEquals(server.sites().size, db.getOfflineOnBoardingSites().size)
        assertTrue(db.getOfflineAuditChecklistBySiteCode("SY02").isNotEmpty())
        assertEquals(listOf(server.ticket(12).get().status, null), listOf(12, 13).map { db.getOfflineTicketById(it)!!.status })
        val files = JsonFileUtils(context)
        assertTrue((files.readObject("UserList.json") as String).contains("Asha Rao"))
        assertTrue((files.readObject("OnboardingDesignations.json") as String).contains("Security Guard"))
    }
}
