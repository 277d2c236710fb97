/*
 * Robolectric tests for the add-employee tab: picking a pool employee opens
 * ChooseDesignationDialogFragment, which loads the site's designations from the stub server, and
 * confirming creates the employee's link to the site on the server. openAddTab logs in to one site
 * and selects the tab. chooseFor then finds the employee's row by code, taps it and returns the
 * dialog's view. After a successful add, the test follows the OK button to the attendance screen
 * and checks the extras it receives. A test that removes designations from the shared server state
 * puts them back in a finally block.
 */
package com.alvivio.ui.employee

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.attendance.EditAttendanceActivity
import com.alvivio.ui.site_home.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Adding a pool employee to the site in a designation of the site. */
@RunWith(RobolectricTestRunner::class)
class AddEmployeeTest {

    /**
     * This is a getter, so each use reads the server's current state.
     */
    private val state get() = TestApp.server.state()

    @Before
    fun setUp() {
        // The value of this access is discarded; only reading the property is done here.
        TestApp.server
    }

    @After
    fun tearDown() = TestApp.settle()

    private fun openAddTab(): HomeActivity {
        // The third argument picks the site to log in to; the later checks expect its site id, 3.
        val home = TestApp.logIn("supervisor@example.com", "Super@123", "East Wing")
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_add_emp
        // The tab counts as open only once the pool list holds at least one row from the server.
        TestApp.waitUntil { (home.findViewById<RecyclerView>(R.id.add_employee_recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        return home
    }

    private fun row(rv: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition returns null until that position is bound, so the
        // helper waits for the row to be laid out before returning it.
        TestApp.waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the pool employee [code] and waits for the designation dialog to ask the server. */
    private fun chooseFor(home: HomeActivity, code: String): View {
        val rv = home.findViewById<RecyclerView>(R.id.add_employee_recycler_view)
        // The first position whose code text ends with the given code is used, so any prefix in
        // the shown text does not matter. first throws if no row matches.
        val position = (0 until rv.adapter!!.itemCount).first {
            row(rv, it).findViewById<AppCompatTextView>(R.id.employee_code).text.endsWith(code)
        }
        row(rv, position).performClick()
        // The dialog's view exists only after the fragment has been created, and that view is what
        // the test drives.
        TestApp.waitUntil { home.supportFragmentManager.fragments.any { it is ChooseDesignationDialogFragment && it.view != null } }
        // If several designation dialogs are attached, first returns the oldest one; the second
        // test dismisses the old dialog before calling this again.
        return home.supportFragmentManager.fragments.first { it is ChooseDesignationDialogFragment }.requireView()
    }

    @Test
    fun addsAnEmployeeInTheChosenDesignation() {
        val home = openAddTab()
        val dialog = chooseFor(home, "E1001")
        val designations = dialog.findViewById<RecyclerView>(R.id.designation_recycler_view)
        // The designations arrive from the server after the dialog opens.
        TestApp.waitUntil { (designations.adapter?.itemCount ?: 0) > 0 }
        dialog.findViewById<View>(R.id.choose_designation_tv).performClick()
        // Row 0 of the dropdown is the designation the server is then expected to store, id 2.
        row(designations, 0).performClick()
        dialog.findViewById<View>(R.id.add_designation_icon).performClick()

        // The add request is asynchronous; the wait ends once the server holds the employee 1 to
        // site 3 link.
        TestApp.waitUntil { state.employeeSites().any { it.employeeId == 1 && it.siteId == 3 } }
        assertEquals(2, state.employeeSites().single { it.employeeId == 1 && it.siteId == 3 }.designationId)
        lateinit var added: AlertDialog
        // also stores the dialog in the lateinit variable from inside the lambda, because
        // waitUntil returns no value.
        TestApp.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.also { added = it } != null }
        assertEquals(home.getString(R.string.employee_added_successfully), shadowOf(added).message.toString())

        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A condition that is already true runs the queued work once, so the activity started by
        // OK is recorded.
        TestApp.waitUntil { true }
        val next = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(EditAttendanceActivity::class.java.name, next.component!!.className)
        // The designation's name and id travel to the attendance screen as intent extras.
        assertEquals("Housekeeper", next.getStringExtra("emp_designation"))
        assertEquals(2, next.getIntExtra("designation_id", 0))
    }

    @Test
    fun designationMustBePickedAndAvailable() {
        val home = openAddTab()
        var dialog = chooseFor(home, "E1002")
        TestApp.waitUntil { (dialog.findViewById<RecyclerView>(R.id.designation_recycler_view).adapter?.itemCount ?: 0) > 0 }
        // Pressing add with no designation chosen only shows a toast; nothing is sent.
        dialog.findViewById<View>(R.id.add_designation_icon).performClick()
        assertEquals(home.getString(R.string.select_designation), ShadowToast.getTextOfLatestToast())

        // All of site 3's designations are taken off the server, so the next dialog loads none.
        val removed = state.siteDesignations().filter { it.siteId == 3 }
        state.siteDesignations().removeAll(removed)
        try {
            // The old dialog is dismissed so that chooseFor finds the newly opened one rather than
            // this one.
            home.supportFragmentManager.fragments.filterIsInstance<ChooseDesignationDialogFragment>().forEach { it.dismiss() }
            TestApp.waitUntil { true }
            dialog = chooseFor(home, "E1002")
            TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.designations_not_available) }
            dialog.findViewById<View>(R.id.add_designation_icon).performClick()
            // Without a designation, pressing add must not link employee 2 to site 3.
            assertTrue(state.employeeSites().none { it.employeeId == 2 && it.siteId == 3 })
        } finally {
            state.siteDesignations().addAll(removed)
        }
    }

    @Test
    fun aSearchWhileTheNextPageLoadsShowsItsResult() {
        val home = openAddTab()
        val rv = home.findViewById<RecyclerView>(R.id.add_employee_recycler_view)
        // The wait ends with one full page of 20 rows, at least one row laid out and no loading
        // dialog showing.
        TestApp.waitUntil { rv.adapter?.itemCount == 20 && rv.childCount > 0 && ShadowDialog.getLatestDialog()?.isShowing != true }
        // The count goes from 20 to 21 right after the scroll, before the next page has been
        // answered, so the search below is typed while that load is pending.
        rv.scrollBy(0, 100000)
        assertEquals(21, rv.adapter!!.itemCount)
        val search = home.findViewById<EditText>(R.id.search_edit_text)
        search.setText("E1003")
        // Enter in the search field is what starts the search.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        TestApp.settle()
        // Each position is scrolled into view before it is read, since only bound rows have views
        // with a code to read.
        val codes = (0 until rv.adapter!!.itemCount).map { position ->
            TestApp.waitUntil { rv.scrollToPosition(position); rv.findViewHolderForAdapterPosition(position) != null }
            rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<AppCompatTextView>(R.id.employee_code).text.toString()
        }
        assertTrue(codes.any { it.endsWith("E1003") })
    }
}
