package com.alvivio.ui.attendance

import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.time.LocalDate

/** The site's day list, marking attendance online and offline, and pushing what was queued. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {

    private val state get() = TestApp.server.state()

    @Before
    fun setUp() {
        TestApp.server
    }

    @After
    fun tearDown() {
        TestApp.settle()
        TestApp.setOnline(true)
    }

    /** Logs in and opens the attendance tab; waits for the day's first page. */
    private fun openList(email: String = "supervisor@example.com", password: String = "Super@123", site: String = "North Yard"): HomeActivity {
        val home = TestApp.logIn(email, password, site)
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_attendance
        TestApp.waitUntil { home.supportFragmentManager.fragments.any { it is SiteEmployeesListFragment } }
        return home
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.employee_attendance_recycler_view)

    private fun row(rv: RecyclerView, position: Int): View {
        TestApp.waitUntil { rv.scrollToPosition(position); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<AppCompatTextView>(id).text.toString()

    /** Taps the row of [code] on the list and starts the screen the tap asks for. */
    private fun openEdit(home: HomeActivity, code: String): EditAttendanceActivity {
        val rv = list(home)
        TestApp.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        val position = (0 until rv.adapter!!.itemCount).first { text(row(rv, it), R.id.employee_code).endsWith(code) }
        row(rv, position).performClick()
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(EditAttendanceActivity::class.java, intent).setup().get()
    }

    private fun loaded(edit: EditAttendanceActivity) =
        TestApp.waitUntil { edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text.isNotEmpty() }

    private fun longPressSave(edit: EditAttendanceActivity) =
        edit.findViewById<AppCompatTextView>(R.id.save_attendance_icon).performLongClick()

    private fun seed(employeeSiteId: Int, date: LocalDate, code: String, timeIn: String, timeOut: String) {
        state.attendance().removeIf { it.employeeSiteId == employeeSiteId && it.date == date }
        state.attendance().add(State.Attendance().apply {
            this.employeeSiteId = employeeSiteId; employeeId = employeeSiteId; siteId = 1; this.date = date
            attendance = code; this.timeIn = timeIn; this.timeOut = timeOut; via = "online"
        })
    }

    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    @Test
    fun listsTheDayAndSearchesByCode() {
        seed(3, LocalDate.now(), "1", "09:05:00", "00:00:00")
        val home = openList()
        val rv = list(home)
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
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(4, LocalDate.now()).isPresent }
        val record = state.attendance(4, LocalDate.now()).get()
        assertEquals("1", record.attendance)
        assertEquals("online", record.via)
        assertNotEquals("00:00", record.timeIn)
        TestApp.waitUntil { dialogMessage() == "Check-in saved successfully" }

        edit.findViewById<View>(R.id.back_icon).performClick()
        val result = shadowOf(edit).resultIntent
        assertEquals("1", result.getStringExtra("attendance"))
        shadowOf(home).receiveResult(edit.intent, 1, result)
        TestApp.waitUntil { text(row(list(home), 3), R.id.employee_status) == "Present" }
    }

    @Test
    fun marksOfflineThenTheSyncButtonSendsIt() {
        val home = openList()
        TestApp.setOnline(false)
        val edit = openEdit(home, "E1005")
        loaded(edit)
        longPressSave(edit)
        TestApp.waitUntil { dialogMessage() == "Check-in saved successfully" }
        val queued = DbManager(edit).loadEmployeeAttendanceFromDbToSync(20, "1")
        assertEquals("1", queued.single { it.employee_site_id == "5" }.attendance)
        assertFalse(state.attendance(5, LocalDate.now()).isPresent)

        home.findViewById<View>(R.id.sync_button).performClick()
        assertEquals(home.getString(R.string.internet_connection_unavailable), ShadowToast.getTextOfLatestToast())

        TestApp.setOnline(true)
        home.findViewById<View>(R.id.sync_button).performClick()
        TestApp.waitUntil { state.attendance(5, LocalDate.now()).isPresent }
        assertEquals("offline", state.attendance(5, LocalDate.now()).get().via)
        TestApp.waitUntil { DbManager(edit).loadEmployeeAttendanceFromDbToSync(20, "1").none { it.employee_site_id == "5" } }
    }

    @Test
    fun dayRulesYesterdayOnlyMissingCheckOutOtherDaysReadOnly() {
        val yesterday = LocalDate.now().minusDays(1)
        seed(6, yesterday, "1", "08:00:00", "00:00:00")
        seed(7, LocalDate.now().minusDays(2), "1", "08:00:00", "00:00:00")
        val home = openList()

        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).let { row(it, 4).performClick() }
        val edit = openEdit(home, "E1006")
        loaded(edit)
        assertTrue(longPressSave(edit))
        TestApp.waitUntil { state.attendance(6, yesterday).get().timeOut != "00:00:00" }
        assertEquals("08:00", state.attendance(6, yesterday).get().timeIn)

        home.findViewById<RecyclerView>(R.id.calendar_recycler_view).let { row(it, 5).performClick() }
        val old = openEdit(home, "E1007")
        loaded(old)
        assertFalse(longPressSave(old))
        assertEquals("00:00:00", state.attendance(7, LocalDate.now().minusDays(2)).get().timeOut)
    }

    @Test
    fun seventhTypeIsStoredAsCodeSeven() {
        val edit = openEdit(openList(), "E1008")
        loaded(edit)
        edit.findViewById<View>(R.id.attendance_selection_tv).performClick()
        row(edit.findViewById(R.id.attendance_selection_recycler_view), 6).performClick()
        assertEquals("Comp Off", edit.findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text.toString())
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(8, LocalDate.now()).isPresent }
        assertEquals("7", state.attendance(8, LocalDate.now()).get().attendance)
    }

    @Test
    fun checkedInWithoutCheckOutOffersCheckOut() {
        seed(9, LocalDate.now(), "1", "09:15:00", "")
        val edit = openEdit(openList(), "E1009")
        loaded(edit)
        assertNotEquals(edit.getString(R.string.done), edit.findViewById<AppCompatTextView>(R.id.save_attendance_icon).text.toString())
        longPressSave(edit)
        TestApp.waitUntil { state.attendance(9, LocalDate.now()).get().timeOut.isNotEmpty() }
        assertEquals("09:15", state.attendance(9, LocalDate.now()).get().timeIn)
    }

    @Test
    fun siteWithRadiusEndsInTheLocationDialogWithoutPlayServices() {
        shadowOf(TestApp.context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val home = openList(site = "South Yard")
        val rv = list(home)
        TestApp.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        row(rv, 0).performClick()
        val edit = Robolectric.buildActivity(EditAttendanceActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get()
        edit.onConnected(null)
        TestApp.waitUntil { dialogMessage() == edit.getString(R.string.location_fetch_problem) }
    }
}
