/*
 * Robolectric tests for the home screen, run against a stub server whose state each test edits
 * directly: the day's counters, offline behaviour, switching or being forced off a site, and
 * logging out. Tests log in through TestApp, then drive the UI with the helpers at the top. tapDay
 * selects a calendar cell, pickSite answers the site picker, and expectReload with waitForReload
 * detects the end of the data reload after a site change. tearDown puts back every server-side
 * change a test may make, so the tests do not depend on their order.
 */
package com.alvivio.ui.site_home

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.login.LoginActivity
import com.alvivio.utils.JsonFileUtils
import com.alvivio.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.io.File
import java.time.LocalDate

/** The home tab: the day's counters, switching site, logging out. */
@RunWith(RobolectricTestRunner::class)
class SiteHomeTest {

    /**
     * Relationship text that only expectReload adds; tearDown removes every relationship carrying
     * it.
     */
    private companion object { const val MARKER = "Reload marker" }

    /**
     * A getter, so each use fetches the server state again instead of holding one captured at
     * construction.
     */
    private val state get() = TestApp.server.state()

    /** Six days ago: strip position 9 (three future days, then today at 3). */
    private val day = LocalDate.now().minusDays(6)

    @Before
    fun setUp() {
        // Only evaluates TestApp.server, so whatever its first access sets up is in place before
        // each test body runs.
        TestApp.server
    }

    @After
    fun tearDown() {
        // Settles first, then undoes each kind of change the tests make: attendance on `day`, site
        // 1 being disabled, the reload marker, lost reachability, overridden replies, and an
        // emptied site list.
        TestApp.settle()
        state.attendance().removeIf { it.siteId == 1 && it.date == day }
        state.site(1).get().enabled = true
        state.relationships().removeIf { it.relation == MARKER }
        TestApp.setReachable(true)
        ServerReplies.restore()
        // Only okOnAnEmptySiteListKeepsTheSite fills keptSiteIds. Resetting it to null keeps a
        // later test from adding the same ids a second time.
        keptSiteIds?.let { state.user(1).get().siteIds.addAll(it) }
        keptSiteIds = null
    }

    private fun text(home: HomeActivity, id: Int) = home.findViewById<AppCompatTextView>(id).text.toString()

    /**
     * The order is present, absent, week off, total, and the tests' expected lists follow it.
     */
    private fun counters(home: HomeActivity) =
        listOf(R.id.present_emp_count, R.id.absent_emp_count, R.id.week_off_emp_count, R.id.total_emp_count).map { text(home, it) }

    private fun tapDay(home: HomeActivity, position: Int) {
        val strip = home.findViewById<RecyclerView>(R.id.calendar_recycler_view)
        // A RecyclerView only binds the cells near the visible area, so the loop scrolls until the
        // cell at `position` has a view holder. Only then can it be clicked.
        TestApp.waitUntil { strip.scrollToPosition(position); strip.findViewHolderForAdapterPosition(position) != null }
        strip.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // `!= true` also holds when no dialog was ever shown, so a tap that opens no progress
        // dialog does not block.
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true } // "Fetching site details"
    }

    /**
     * Replaces any record for this employee site on `day`, so marking the same id twice leaves one
     * record with the latest code.
     */
    private fun mark(employeeSiteId: Int, code: String) {
        val place = state.employeeSite(employeeSiteId).get()
        state.attendance().removeIf { it.employeeSiteId == employeeSiteId && it.date == day }
        state.attendance().add(State.Attendance().apply {
            this.employeeSiteId = place.id; employeeId = place.employeeId; siteId = place.siteId
            date = day; attendance = code; via = "online"
        })
    }

    private var keptSiteIds: List<Int>? = null

    /** The reload chain after a site change ends with the relationships: one added now marks its end. */
    private fun expectReload() = state.relationships().add(State.Relationship().apply { id = 990; relation = MARKER })

    /**
     * Because the marker relationship is stored only when the chain reaches its end, finding it in
     * the local database means the reload has finished. The wait allows 30000 instead of the
     * default.
     */
    private fun waitForReload(home: HomeActivity) {
        TestApp.waitUntil(30000) { DbManager(home).getOfflinereleations().any { it.relation == MARKER } }
    }

    private fun dialog(): AlertDialog {
        var dialog: AlertDialog? = null
        TestApp.waitUntil { dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }; dialog != null }
        return dialog!!
    }

    private fun picker(): AlertDialog {
        var picker: AlertDialog? = null
        // The site picker is told apart from other alert dialogs by its rg_list radio group.
        TestApp.waitUntil { picker = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<RadioGroup>(R.id.rg_list) != null }; picker != null }
        return picker!!
    }

    private fun pickSite(name: String) {
        val picker = picker()
        val group = picker.findViewById<RadioGroup>(R.id.rg_list)!!
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == name }.isChecked = true
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun countsOfTheChosenDayComeFromStoredAttendanceAndFollowChanges() {
        val siteEmployees = state.employeeSites().filter { it.siteId == 1 }
        val ids = siteEmployees.map { it.id }
        // Four employees of site 1 get codes on `day`. The expected counters put two of them under
        // present, one under absent and one under week off.
        mark(ids[0], "1"); mark(ids[1], "4"); mark(ids[2], "0"); mark(ids[3], "2")
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }

        val today = text(home, R.id.current_date)
        tapDay(home, 1) // a future day: greyed, ignores the tap
        assertEquals(today, text(home, R.id.current_date))
        tapDay(home, 9)
        // Total is every employee of site 1, padded to two digits, so five becomes "05".
        val total = "%02d".format(siteEmployees.size)
        TestApp.waitUntil { counters(home) == listOf("02", "01", "01", total) }
        // The expected format is a three-letter month, a space, a dash, the day, a dash, then the
        // year. It is compared in lower case.
        assertEquals("${day.month.name.take(3).lowercase()} -${day.dayOfMonth}-${day.year}", text(home, R.id.current_date).lowercase())

        // Going from "1" to "0" moves one employee from present to absent. Tapping today and then
        // `day` again makes the screen fetch the counts anew.
        mark(ids[0], "0")
        tapDay(home, 3)
        tapDay(home, 9)
        TestApp.waitUntil { counters(home) == listOf("01", "02", "01", total) }
    }

    @Test
    fun offlineHidesTheCountersUntilTheServerAnswersAgain() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        // With the server unreachable, selecting a day shows the no-connection view and hides both
        // the counters and the site switch.
        TestApp.setReachable(false)
        tapDay(home, 9)
        TestApp.waitUntil { home.findViewById<View>(R.id.no_connection_available).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.counters_parent_layout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.swap_site).visibility)

        TestApp.setReachable(true)
        // Selecting today once the server answers again brings both back.
        tapDay(home, 3)
        TestApp.waitUntil { home.findViewById<View>(R.id.counters_parent_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.no_connection_available).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.swap_site).visibility)
    }

    @Test
    fun switchingSiteReloadsTheOfflineDataForTheNewSite() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        val files = JsonFileUtils(home)
        // Deleting both files first means finding them afterwards proves the reload wrote them.
        File(home.filesDir, "UserList.json").delete()
        File(home.filesDir, "OnboardingDesignations.json").delete()

        // A ticket with comments may come without a status.
        ServerReplies.answer("checklist/getAllTicketsOffline" to ServerReplies.ticketWithoutStatus(13))

        expectReload()
        home.findViewById<View>(R.id.swap_site).performClick()
        pickSite("South Yard")

        val south = state.employeeSites().filter { it.siteId == 2 }
        waitForReload(home)
        // Ticket 12 keeps the server's status. Ticket 13 arrives without one and is still stored,
        // with a null status.
        assertEquals(listOf(state.ticket(12).get().status, null), listOf(12, 13).map { DbManager(home).getOfflineTicketById(it)!!.status })
        assertTrue(files.readObject("OnboardingDesignations.json") != "")
        assertEquals("2", SharedPreferenceUtils.readString(home, "site_id"))
        assertEquals("South Yard", text(home, R.id.site_name))
        assertEquals("%02d".format(south.size), text(home, R.id.total_emp_count))
        val employees = DbManager(home).loadEmployeesFromDb(LocalDate.now().toString())
        assertEquals(south.map { it.id }.sorted(), employees.map { it.employee_site_id }.sorted())
        val users = files.readObject("UserList.json").toString()
        assertTrue(users.contains("editor@example.com"))
        // The user list covers the new site's users, not those of the old site only.
        assertFalse(users.contains("viewer@example.com")) // works at North Yard only
    }

    @Test
    fun aDisabledSiteForcesThePicker() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        // Disabling the current site on the server is noticed on the next day selection. The app
        // then restarts HomeActivity with a site_disabled extra.
        state.site(1).get().enabled = false
        expectReload()
        tapDay(home, 4)
        TestApp.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertTrue(intent.hasExtra("site_disabled"))

        // Launching a HomeActivity from that intent must show a picker that cannot be dismissed
        // without choosing a site.
        val forced = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertFalse(shadowOf(picker()).isCancelable)
        pickSite("South Yard")
        waitForReload(forced)
        assertEquals("South Yard", text(forced, R.id.site_name))
    }

    @Test
    fun logoutAsksThenClearsTheSessionAndOpensLogin() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        home.findViewById<View>(R.id.logout).performClick()
        val confirm = dialog()
        assertEquals(home.getString(R.string.application_logout_message), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Logging out leaves the token and user id read back as empty, and the local employee
        // table is left empty too.
        assertEquals("", SharedPreferenceUtils.readString(home, "auth_token"))
        assertEquals("", SharedPreferenceUtils.readString(home, "user_id"))
        assertTrue(DbManager(home).loadEmployeesFromDb(LocalDate.now().toString()).isEmpty())
    }

    @Test
    fun logoutAndSwitchAreRefusedOfflineOrWhileSyncing() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        TestApp.setOnline(false)
        home.findViewById<View>(R.id.logout).performClick()
        assertEquals(home.getString(R.string.offline_logout_message), ShadowToast.getTextOfLatestToast())
        TestApp.setOnline(true)

        // With the syncing flag set, both logout and the site switch refuse with the same toast.
        SharedPreferenceUtils.writeBoolean(home, "syncing_process", true)
        // The dialog reset lets assertNull show that no picker opened.
        ShadowDialog.reset()
        home.findViewById<View>(R.id.logout).performClick()
        assertEquals("Syncing is in process. Please wait.", ShadowToast.getTextOfLatestToast())
        // The toast text is identical for both actions, so it is cleared first. Otherwise the next
        // check could pass on the logout toast.
        ShadowToast.reset()
        home.findViewById<View>(R.id.swap_site).performClick()
        assertEquals("Syncing is in process. Please wait.", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(shadowOf(home).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name)
    }

    @Test
    fun switchingSiteStoresTheOfflineChecklistsAlsoWhenNoNewTokenComesWithThem() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        val db = DbManager(home)
        // The two tables are emptied so that only the reload can fill them again.
        db.deleteUserQrcodeDataTable()
        db.deleteUserAuditsTable()
        // The server need not send a refreshed Authorization header with a successful answer.
        ServerReplies.answer("checklist/getAllChecklistAssignForLoginUser" to { chain ->
            chain.proceed(chain.request()).newBuilder().removeHeader("Authorization").build()
        })

        expectReload()
        home.findViewById<View>(R.id.swap_site).performClick()
        pickSite("South Yard")
        waitForReload(home)
        assertTrue(listOf(101, 102, 103).all { db.getChecklistFromDb(it) != null })
        // Audit checklists are stored per site code: 201 and 202 under NY01, 203 under SY02.
        assertEquals(listOf(201, 202), db.getOfflineAuditChecklistBySiteCode("NY01").map { it.id }.sorted())
        assertEquals(listOf(203), db.getOfflineAuditChecklistBySiteCode("SY02").map { it.id })
    }

    @Test
    fun okOnAnEmptySiteListKeepsTheSite() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        keptSiteIds = state.user(1).get().siteIds.toList()
        // The server now lists no sites for the user. The picker opens with no radio buttons, and
        // OK must leave site 1 selected.
        state.user(1).get().siteIds.clear()
        home.findViewById<View>(R.id.swap_site).performClick()
        val picker = picker()
        assertEquals(0, picker.findViewById<RadioGroup>(R.id.rg_list)!!.childCount)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { !picker.isShowing }
        assertEquals("1", SharedPreferenceUtils.readString(home, "site_id"))
        assertEquals("North Yard", text(home, R.id.site_name))
    }

    @Test
    fun aTokenExpiringDuringTheReloadAfterASiteChangeSendsTheUserToLogin() {
        val home = TestApp.logIn()
        TestApp.waitUntil { text(home, R.id.total_emp_count).isNotEmpty() }
        // The site's reply itself goes through, and every token is expired right after it. The
        // next request in the reload therefore fails, and the user is sent to login with the
        // expiry toast.
        ServerReplies.answer("site/location/2" to { chain -> chain.proceed(chain.request()).also { state.expireAllTokens() } })
        home.findViewById<View>(R.id.swap_site).performClick()
        pickSite("South Yard")
        TestApp.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("Token Expired. Please login again.", ShadowToast.getTextOfLatestToast())
    }
}
