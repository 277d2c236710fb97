/*
 * Drives the attendance tab and the edit screen against the stub server. openList logs in and
 * opens the tab, and openEdit finds an employee's row by code and builds the edit screen from the
 * intent the tap started. seed rewrites the server's record for one employee and date before any
 * screen reads it. Each test then checks the server's records, the local sync queue, the list
 * rows, or the dialog and toast shown. tearDown settles pending work before turning the network
 * back on and restoring replies, so a test that went offline or replaced a reply leaves nothing
 * behind.
 */
package com.alvivio.ui.attendance

import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.site_home.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.time.LocalDate

/** The site's day list, marking attendance online and offline, and pushing what was queued. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {

    /**
     * A getter, so each use calls state() again rather than keeping one value.
     */
    private val state get() = TestApp.server.state()

    @Before
    fun setUp() {
        // Evaluated only for its effect: the value is dropped, but the server is touched before
        // any test logs in.
        TestApp.server
    }

    @After
    fun tearDown() {
        TestApp.settle()
        TestApp.setOnline(true)
        ServerReplies.restore()
    }

    /** Logs in and opens the attendance tab; waits for the day's first page. */
    private fun openList(email: String = "supervisor@example.com", password: String = "Super@123", site: String = "North Yard"): HomeActivity {
        val home = TestApp.logIn(email, password, site)
        // Setting selectedItemId switches the tab as a tap would. The wait then holds until the
        // attendance fragment is attached.
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_attendance
        TestApp.waitUntil { home.supportFragmentManager.fragments.any { it is SiteEmployeesListFragment } }
        return home
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.employee_attendance_recycler_view)

    private fun row(rv: RecyclerView, position: Int): View {
        // Scrolling makes the list bind the position. Both steps repeat until its holder exists,
        // so rows off the screen can still be read.
        TestApp.waitUntil { rv.scrollToPosition(position); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<AppCompatTextView>(id).text.toString()

    /** Taps the row of [code] on the list and starts the screen the tap asks for. */
    private fun openEdit(home: HomeActivity, code: String): EditAttendanceActivity {
        val rv = list(home)
        TestApp.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        // Codes match by suffix, so E1004 finds the row whose code text ends with it; first throws
        // if no row does.
        val position = (0 until rv.adapter!!.itemCount).first { text(row(rv, it), R.id.employee_code).endsWith(code) }
        row(rv, position).performClick()
        // The tap starts the edit screen for a result on home's shadow. The test builds that
        // screen itself from the same intent, and setup() runs it to resumed.
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(EditAttendanceActivity::class.java, intent).setup().get()
    }

    /** With the location allowed, opens the first row of South Yard, a site with a radius; gives its screen's controller. */
    private fun openSouthYardRow(): ActivityController<EditAttendanceActivity> {
        // Granted on the Application before the screen opens, so the edit screen finds the
        // location permission already held.
        shadowOf(TestApp.context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val home = openList(site = "South Yard")
        val rv = list(home)
        TestApp.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        row(rv, 0).performClick()
        // The controller is returned rather than the activity, so a test can later drive the
        // screen's lifecycle.
        return Robolectric.buildActivity(EditAttendanceActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
    }

    private fun loaded(edit: EditAttendanceActivity) =
        TestApp.waitUntil { edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text.isNotEmpty() }

    private fun longPressSave(edit: EditAttendanceActivity) =
        edit.findViewById<AppCompatTextView>(R.id.save_attendance_icon).performLongClick()

    private fun seed(employeeSiteId: Int, date: LocalDate, code: String, timeIn: String, timeOut: String) {
        // Drops any earlier record for the same employee and date, so each seed leaves exactly
        // one.
        state.attendance().removeIf { it.employeeSiteId == employeeSiteId && it.date == date }
        state.attendance().add(State.Attendance().apply {
            // employeeId mirrors employeeSiteId and siteId is fixed at 1. Times carry seconds,
            // which the list shows trimmed: 09:05:00 reads In 09:05.
            this.employeeSiteId = employeeSiteId; employeeId = employeeSiteId; siteId = 1; this.date = date
            attendance = code; this.timeIn = timeIn; this.timeOut = timeOut; via = "online"
        })
    }

    /**
     * Only a platform AlertDialog counts; any other latest dialog, or none, gives null.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    /**
     * Looks at every shown dialog, not just the latest. A dialog counts as progress only while it
     * is showing and holds the loading text view.
     */
    private fun progressShowing() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.loading_text) != null }

    private fun search(home: HomeActivity, query: String) {
        val field = home.findViewById<EditText>(R.id.search_edit_text)
        field.setText(query)
        // Only the key-down of Enter is sent.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun listsTheDayAndSearchesByCode() {
        // Code 1 is expected to read Present, and 09:05:00 In 09:05.
        seed(3, LocalDate.now(), "1", "09:05:00", "00:00:00")
        val home = openList()
        val rv = list(home)
        // The first page holds 20 rows, and employee 3 sits at position 2.
        TestApp.waitUntil { rv.adapter!!.itemCount == 20 }
        val chetan = row(rv, 2)
        assertEquals("Chetan Gowda", text(chetan, R.id.employee_name))
        assertEquals("Present", text(chetan, R.id.employee_status))
        assertEquals("In 09:05", text(chetan, R.id.in_time))

        val search = home.findViewById<EditText>(R.id.search_edit_text)
        search.setText("E1003")
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        TestApp.waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("Chetan Gowda", text(row(rv, 0), R.id.employee_name))
    }

    @Test
    fun roleTwoWithoutEditPermissionSeesNoList() {
        // This login lacks edit permission, so the list is hidden and the empty-state text says
        // why.
        val home = openList("viewer@example.com", "Viewer@123")
        assertEquals(View.GONE, list(home).visibility)
        assertEquals("No Permission Available", home.findViewById<AppCompatTextView>(R.id.no_employees_available).text.toString())
    }

    @Test
    fun marksPresentOnlineAndHandsTheRowBack() {
        val home = openList()
        val edit = openEdit(home, "E1004")
        loaded(edit)
        assertEquals("Present", edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text.toString())
        // Today has no record for employee 4, so the screen offers Present. The long press saves
        // code 1 straight to the server.
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(4, LocalDate.now()).isPresent }
        val record = state.attendance(4, LocalDate.now()).get()
        assertEquals("1", record.attendance)
        assertEquals("online", record.via)
        assertNotEquals("00:00", record.timeIn)
        TestApp.waitUntil { dialogMessage() == "Check-in saved successfully" }

        // Back sets the result carrying the saved code. The edit screen was built on its own
        // controller, so the test hands that result to home itself with request code 1. Home then
        // updates position 3, employee 4's row.
        edit.findViewById<View>(R.id.back_icon).performClick()
        val result = shadowOf(edit).resultIntent
        assertEquals("1", result.getStringExtra("attendance"))
        shadowOf(home).receiveResult(edit.intent, 1, result)
        TestApp.waitUntil { text(row(list(home), 3), R.id.employee_status) == "Present" }
    }

    @Test
    fun marksOfflineThenTheSyncButtonSendsIt() {
        val home = openList()
        // Offline from here on, so the save below goes to the local queue rather than the server.
        TestApp.setOnline(false)
        val edit = openEdit(home, "E1005")
        loaded(edit)
        longPressSave(edit)
        TestApp.waitUntil { dialogMessage() == "Check-in saved successfully" }
        // The queue row for employee site 5 holds code 1, while the server still has nothing for
        // that employee.
        val queued = DbManager(edit).loadEmployeeAttendanceFromDbToSync(20, "1")
        assertEquals("1", queued.single { it.employee_site_id == "5" }.attendance)
        assertFalse(state.attendance(5, LocalDate.now()).isPresent)

        home.findViewById<View>(R.id.sync_button).performClick()
        // A sync tap while offline only shows the no-internet toast.
        assertEquals(home.getString(R.string.internet_connection_unavailable), ShadowToast.getTextOfLatestToast())

        TestApp.setOnline(true)
        home.findViewById<View>(R.id.sync_button).performClick()
        TestApp.waitUntil { state.attendance(5, LocalDate.now()).isPresent }
        // A record sent from the queue is marked offline. The wait below also requires the row to
        // leave the queue once it has been sent.
        assertEquals("offline", state.attendance(5, LocalDate.now()).get().via)
        TestApp.waitUntil { DbManager(edit).loadEmployeeAttendanceFromDbToSync(20, "1").none { it.employee_site_id == "5" } }
    }

    @Test
    fun dayRulesYesterdayOnlyMissingCheckOutOtherDaysReadOnly() {
        // Both seeded days lack a check-out, but only yesterday's may be changed.
        val yesterday = LocalDate.now().minusDays(1)
        seed(6, yesterday, "1", "08:00:00", "00:00:00")
        seed(7, LocalDate.now().minusDays(2), "1", "08:00:00", "00:00:00")
        val home = openList()

        // In these tests calendar position 3 is today, 4 is yesterday and 5 the day before.
        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).let { row(it, 4).performClick() }
        val edit = openEdit(home, "E1006")
        loaded(edit)
        // For yesterday the long press is handled and adds the check-out. The check-in is kept,
        // and the server holds it as 08:00.
        assertTrue(longPressSave(edit))
        TestApp.waitUntil { state.attendance(6, yesterday).get().timeOut != "00:00:00" }
        assertEquals("08:00", state.attendance(6, yesterday).get().timeIn)

        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).let { row(it, 5).performClick() }
        val old = openEdit(home, "E1007")
        loaded(old)
        // Two days back the long press is not handled, and the server's check-out stays 00:00:00.
        assertFalse(longPressSave(old))
        assertEquals("00:00:00", state.attendance(7, LocalDate.now().minusDays(2)).get().timeOut)
    }

    @Test
    fun seventhTypeIsStoredAsCodeSeven() {
        val edit = openEdit(openList(), "E1008")
        loaded(edit)
        edit.findViewById<View>(R.id.attendance_selection_tv).performClick()
        // Position 6 is the seventh entry of the type list, and that entry, Comp Off, is stored as
        // code 7.
        row(edit.findViewById(R.id.attendance_selection_recycler_view), 6).performClick()
        assertEquals("Comp Off", edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text.toString())
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(8, LocalDate.now()).isPresent }
        assertEquals("7", state.attendance(8, LocalDate.now()).get().attendance)
    }

    @Test
    fun checkedInWithoutCheckOutOffersCheckOut() {
        // The check-out is seeded empty rather than 00:00:00.
        seed(9, LocalDate.now(), "1", "09:15:00", "")
        val edit = openEdit(openList(), "E1009")
        loaded(edit)
        // The save button shows something other than done, offering the check-out instead.
        assertNotEquals(edit.getString(R.string.done), edit.findViewById<AppCompatTextView>(R.id.save_attendance_icon).text.toString())
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(9, LocalDate.now()).get().timeOut.isNotEmpty() }
        assertEquals("09:15", state.attendance(9, LocalDate.now()).get().timeIn)
    }

    @Test
    fun siteWithRadiusEndsInTheLocationDialogWithoutPlayServices() {
        val edit = openSouthYardRow().get()
        // The connected callback is called directly with a null bundle. Without Play Services the
        // screen ends at the location-fetch problem dialog.
        edit.onConnected(null)
        TestApp.waitUntil { dialogMessage() == edit.getString(R.string.location_fetch_problem) }
    }

    @Test
    fun overlappingLoadsLeaveNoProgressDialogOpen() {
        val home = openList()
        // The first load must finish here, so a progress dialog left from it cannot decide the
        // final checks.
        TestApp.waitUntil { (list(home).adapter?.itemCount ?: 0) > 0 && !progressShowing() }
        val edit = openEdit(home, "E1010")
        loaded(edit)
        TestApp.waitUntil { !progressShowing() }
        // Fetched before the save, because row() waits and a wait there could let the save finish
        // first. The save and the day change must be in flight together.
        val editYesterday = row(edit.findViewById(R.id.calendar_recycler_view), 4)
        longPressSave(edit)
        editYesterday.performClick()
        TestApp.settle()
        assertFalse(progressShowing())

        // Fetched before the search for the same reason, so the search and the day pick overlap.
        val yesterday = row(home.findViewById(R.id.calendar_recycler_view), 4)
        search(home, "E1010")
        yesterday.performClick()
        TestApp.settle()
        assertFalse(progressShowing())
    }

    @Test
    fun backPressedInTheSearchFieldReachesTheScreen() {
        val home = openList()
        TestApp.waitUntil { (list(home).adapter?.itemCount ?: 0) > 0 && !progressShowing() }
        // Focus sends the key events to the search field first. The back press must still reach
        // the activity, which asks whether to quit.
        assertTrue(home.findViewById<EditText>(R.id.search_edit_text).requestFocus())
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        TestApp.waitUntil { true }
        // The quit dialog is an androidx AlertDialog, so it is read through its message view
        // rather than through dialogMessage().
        val quit = ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog
        assertEquals(home.getString(R.string.application_quit_message), quit?.findViewById<TextView>(android.R.id.message)?.text?.toString())
    }

    @Test
    fun offlineASecondSearchLooksThroughTheWholeDay() {
        val home = openList()
        val rv = list(home)
        TestApp.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 && !progressShowing() }
        // Reachability, unlike the online flag, is not reset in tearDown, so the finally block
        // restores it even when an assertion fails.
        TestApp.setReachable(false)
        try {
            row(home.findViewById(R.id.calendar_recycler_view), 4).performClick()
            TestApp.waitUntil { rv.adapter!!.itemCount > 1 }
            // The first search leaves one row. The second must search the whole day again, not
            // just that one row.
            search(home, "E1003")
            assertEquals(1, rv.adapter!!.itemCount)
            search(home, "E1004")
            assertEquals(1, rv.adapter!!.itemCount)
            assertEquals("Divya Iyer", text(row(rv, 0), R.id.employee_name))
        } finally {
            TestApp.setReachable(true)
        }
    }

    @Test
    fun aSearchOrADayPickedWhileTheNextPageLoadsShowsItsOwnRows() {
        val home = openList()
        val rv = list(home)
        TestApp.waitUntil { rv.adapter?.itemCount == 20 && rv.childCount > 0 && !progressShowing() }
        // Scrolling far past the end asks for the next page. The count of 21 is the 20 rows plus
        // one more while that page loads.
        rv.scrollBy(0, 100000)
        assertEquals(21, rv.adapter!!.itemCount)
        // A search started before that page answers must still show its own match once everything
        // has settled.
        search(home, "E1003")
        TestApp.settle()
        assertTrue((0 until rv.adapter!!.itemCount).any { text(row(rv, it), R.id.employee_name) == "Chetan Gowda" })

        // The search icon brings the list back to its first page of 20, and the same overlap is
        // then tried with a day pick.
        home.findViewById<View>(R.id.search_icon).performClick()
        TestApp.settle()
        TestApp.waitUntil { rv.adapter?.itemCount == 20 && rv.childCount > 0 }
        rv.scrollBy(0, 100000)
        assertEquals(21, rv.adapter!!.itemCount)
        // The holder is read directly instead of through row(), so no wait comes before the pick
        // and the next page is still loading.
        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        TestApp.settle()
        assertTrue(rv.adapter!!.itemCount >= 20)
    }

    @Test
    fun aDayWithoutAttendanceSavesTheCodeItShows() {
        val today = LocalDate.now()
        // Yesterday holds Week Off, code 2, and today holds nothing.
        seed(11, today.minusDays(1), "2", "00:00:00", "00:00:00")
        state.attendance().removeIf { it.employeeSiteId == 11 && it.date == today }
        val home = openList()
        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).let { row(it, 4).performClick() }
        val edit = openEdit(home, "E1011")
        val shown = edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv)
        TestApp.waitUntil { shown.text.toString() == "Week Off" }

        // Position 3 in the edit screen's calendar is today. With no record there the selection
        // shows Present, and saving stores code 1, not yesterday's 2.
        row(edit.findViewById(R.id.calendar_recycler_view), 3).performClick()
        TestApp.waitUntil { shown.text.toString() == "Present" }
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(11, today).isPresent }
        assertEquals("1", state.attendance(11, today).get().attendance)
    }

    @Test
    fun aSaveTheServerRefusesWithAnUnreadableAnswerIsReported() {
        val edit = openEdit(openList(), "E1012")
        loaded(edit)
        // A gateway's error page, which is no JSON, answers the save.
        ServerReplies.answer("/attendance/add" to ServerReplies.reply(502, "Bad Gateway", "text/html", "<html><body>502 Bad Gateway</body></html>"))
        longPressSave(edit)
        TestApp.settle()
        ServerReplies.restore()
        // The unreadable reply must end in the not-saved toast, with no server record for employee
        // 12.
        assertEquals(edit.getString(R.string.attendance_not_saved), ShadowToast.getTextOfLatestToast())
        assertFalse(state.attendance(12, LocalDate.now()).isPresent)
    }

    @Test
    fun theSiteWatchStartsAgainWhenTheScreenComesBack() {
        val screen = openSouthYardRow()
        val edit = screen.get()
        // A GPS location is handed to the screen directly so it can load its day.
        edit.onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5204; longitude = 73.8567 })
        loaded(edit)

        // Pausing and stopping, then starting and resuming, repeat the trip the screen takes when
        // the user leaves and comes back.
        screen.pause().stop()
        screen.start().resume()
        edit.onConnected(null)
        // GPS is switched off on the shadow LocationManager and PROVIDERS_CHANGED is broadcast.
        // The location-off dialog appears only if the screen's watch was set up again after
        // resume.
        shadowOf(edit.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        edit.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        TestApp.waitUntil { dialogMessage() == edit.getString(R.string.location_off_message) }
    }
}
