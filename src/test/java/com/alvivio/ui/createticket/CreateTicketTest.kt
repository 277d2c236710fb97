/*
 * Robolectric tests that drive the ticket list and the create-ticket form against the stub server
 * that TestApp holds, then check what the server recorded. Each test logs in, reaches the form
 * through the TicketScreens helpers, acts on views by id, and waits with TestApp.waitUntil for
 * answers that arrive asynchronously. The server state outlives a single test. Tests that add
 * users or move site ids therefore undo the change in a finally block. tearDown first lets pending
 * work settle and then restores any ServerReplies override, so replies one test altered never
 * reach the next.
 */
package com.alvivio.ui.createticket

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.ticketlist.TicketListFragment
import com.alvivio.ui.ticketlist.TicketScreens.choose
import com.alvivio.ui.ticketlist.TicketScreens.confirmDialog
import com.alvivio.ui.ticketlist.TicketScreens.fillTicketForm
import com.alvivio.ui.ticketlist.TicketScreens.latestDialogText
import com.alvivio.ui.ticketlist.TicketScreens.openList
import com.alvivio.ui.ticketlist.TicketScreens.pickDate
import com.alvivio.ui.ticketlist.TicketScreens.rows
import com.alvivio.ui.ticketlist.TicketScreens.shown
import com.alvivio.ui.ticketlist.TicketScreens.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.time.LocalDate

/** Creating a ticket from the ticket list: the form, its checks, the image, and what the server gets. */
@RunWith(RobolectricTestRunner::class)
class CreateTicketTest {

    /**
     * This is a getter rather than a stored value, so each use reads the server's state as it is
     * at that moment.
     */
    private val state get() = TestApp.server.state()
    /**
     * The date is three days ahead, so it lies past the picker's minimum date, which the first
     * test checks is about the current time.
     */
    private val endDate = LocalDate.now().plusDays(3)

    @Before
    fun setUp() {
        // The value of this access is discarded; only reading the property is done here.
        TestApp.server
    }

    @After
    fun tearDown() {
        // Work still in flight is finished first, while this test's reply overrides are still in
        // place; the overrides are restored only after that.
        TestApp.settle()
        ServerReplies.restore()
    }

    @Test
    fun aTicketWithAnImageReachesTheServerAndHeadsTheList() {
        val home = TestApp.logIn()
        openList(home)
        val picker = fillTicketForm(home, "Gate hinge loose", endDate)
        // minDate is in milliseconds. Requiring it above now minus 60 000 shows the minimum was
        // set at about the present, with a minute of slack for the time since the picker was
        // built.
        assertTrue(picker.datePicker.minDate > System.currentTimeMillis() - 60_000) // no past end dates
        view<View>(home, R.id.btn_create).performClick()

        // The success dialog appears only after the server has answered the create request.
        TestApp.waitUntil { latestDialogText() == "Ticket created successfully." }
        // single fails if no ticket or more than one ticket carries this issue text.
        val ticket = state.tickets().single { it.issue == "Gate hinge loose" }
        // siteId, userId, priority, ticketType and createdBy are compared as one list, so a
        // failure shows all five values at once.
        assertEquals(listOf(1, 2, 3, 3, 1), listOf(ticket.siteId, ticket.userId, ticket.priority, ticket.ticketType, ticket.createdBy))
        assertEquals(endDate.toString(), ticket.endDate)
        // The upload is found by matching the stored file's name as the last path segment of the
        // ticket's filePath; single fails unless exactly one file matches, and its bytes must not
        // be empty.
        assertTrue(state.files().values.single { ticket.filePath.endsWith("/" + it.name) }.bytes.isNotEmpty())

        confirmDialog()
        // After the dialog is dismissed, the list must be back on screen with the new ticket's
        // number as its first row.
        TestApp.waitUntil { shown(home) is TicketListFragment && rows(home).firstOrNull() == ticket.ticketNumber }
    }

    @Test
    fun theFirstMissingFieldIsNamed() {
        val home = TestApp.logIn()
        openList(home)
        view<View>(home, R.id.bt_create_ticket).performClick()
        // The user list must hold its first page before the user step can be filled.
        TestApp.waitUntil { shown(home) is CreateTicketFragment && view<RecyclerView>(home, R.id.user_selection_recycler_view).adapter?.itemCount ?: 0 > 0 }
        // The order is the order in which the form reports missing fields. "Upload Image" has an
        // empty fill because it is the last check and the loop ends after asserting it.
        val steps = listOf<Pair<String, () -> Unit>>(
            "Enter Issue" to { view<EditText>(home, R.id.etUserIssue).setText("Lamp out") },
            "Select user" to { choose(home, R.id.user_selection_tv, R.id.user_selection_recycler_view, "Ravi Kumar") },
            "Select priority" to { choose(home, R.id.priorty_selection_tv, R.id.priorty_recycler_view, "Low") },
            "Select end date" to { pickDate(home, view(home, R.id.et_end_date), endDate) },
            "Upload Image" to { })
        // Each round presses create, expects the message for the first field still empty,
        // dismisses it and then fills that field, so the next press names the next one.
        for ((message, fill) in steps) {
            view<View>(home, R.id.btn_create).performClick()
            assertEquals(message, latestDialogText())
            confirmDialog()
            fill()
        }
        // Every press stopped at a check, so no ticket with this issue reached the server.
        assertTrue(state.tickets().none { it.issue == "Lamp out" })
    }

    /** From the list: Create ticket, once the first page of users is in. */
    private fun openForm(home: HomeActivity) {
        openList(home)
        view<View>(home, R.id.bt_create_ticket).performClick()
        TestApp.waitUntil { shown(home) is CreateTicketFragment && view<RecyclerView>(home, R.id.user_selection_recycler_view).adapter?.itemCount ?: 0 > 0 }
    }

    /**
     * This reads the adapter's whole list rather than the laid-out rows, so names scrolled off
     * screen still count.
     */
    private fun userNames(home: HomeActivity) =
        (view<RecyclerView>(home, R.id.user_selection_recycler_view).adapter as SiteEmployeeSelectionAdapter).allList.map { it.name }

    /** Who the user list should offer: the site's enabled users but the one logged in (supervisor, id 1). */
    private fun assignable() = state.users().filter { it.enabled && 1 in it.siteIds && it.id != 1 }.map { it.name }

    @Test
    fun theUserListEndsWithTheLastUserWhenTheUserIsNotOnIt() {
        val home = TestApp.logIn()
        // get() unwraps the Optional that the state's lookup returns for user id 1.
        val me = state.user(1).get()
        // Taking site 1 off the logged-in user's sites means the server no longer counts that user
        // as one of the site's users.
        me.siteIds.remove(1)
        try {
            openForm(home)
            view<View>(home, R.id.user_selection_tv).performClick()
            val rv = view<RecyclerView>(home, R.id.user_selection_recycler_view)
            // Scrolling to the top and waiting until row 0 is bound makes sure the list has
            // finished loading before it is compared.
            TestApp.waitUntil { rv.scrollToPosition(0); rv.findViewHolderForAdapterPosition(0) != null }
            TestApp.settle()
            // The adapter must hold every enabled user of site 1 except id 1, in the server's
            // order.
            assertEquals(assignable(), userNames(home))
        } finally {
            // Site 1 is put back at index 0 of the list, the place this test removes it from.
            me.siteIds.add(0, 1)
        }
    }

    @Test
    fun aUserPageTheServerFailsIsAskedAgain() {
        val home = TestApp.logIn()
        // Ten extra enabled users of site 1, with ids 201 to 210, make the user list long enough
        // to need a second page.
        val guards = (1..10).map { n -> State.User().apply { id = 200 + n; name = "Guard $n"; email = "guard$n@example.com"; roles.add(2); siteIds.add(1) } }
        state.users().addAll(guards)
        try {
            openForm(home)
            // The override is set only after the form is open, so the first page loads normally
            // and only a request whose path holds page=2 is affected.
            ServerReplies.answer("users/all" to ServerReplies.failsOnce("page=2"))
            view<View>(home, R.id.user_selection_tv).performClick()
            val rv = view<RecyclerView>(home, R.id.user_selection_recycler_view)
            // Scrolling to the last row asks for the next page; the failed reply must show the
            // "Server error" toast.
            TestApp.waitUntil { rv.scrollToPosition(rv.adapter!!.itemCount - 1); ShadowToast.showedToast("Server error") }
            // The user scrolls up and down the list again.
            TestApp.waitUntil { rv.scrollToPosition(0); rv.findViewHolderForAdapterPosition(0) != null }
            // Scrolling to the end again must ask for the failed page once more; the wait ends
            // when the full list matches assignable().
            TestApp.waitUntil { rv.scrollToPosition(rv.adapter!!.itemCount - 1); userNames(home) == assignable() }
        } finally {
            // The ten users are removed even if an assertion failed, so later tests see the
            // server's usual users.
            state.users().removeAll(guards)
        }
    }

    @Test
    fun anInterruptedPermissionRequestLeavesTheFormAsItWas() {
        val home = TestApp.logIn()
        openForm(home)
        // With the storage permission denied, pressing upload has to ask for it instead of opening
        // the gallery.
        shadowOf(TestApp.context as Application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        view<View>(home, R.id.btn_upload).performClick()
        val ask = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        // The request is interrupted: the answer carries no permissions and no results.
        home.onRequestPermissionsResult(ask.requestCode, arrayOf(), intArrayOf())
        // A condition that is already true makes waitUntil run the queued work once and return.
        TestApp.waitUntil { true }
        assertTrue(shown(home) is CreateTicketFragment)
        // nextStartedActivityForResult hands back each started intent once and returns null when
        // none are left, which ends the sequence.
        val started = generateSequence { shadowOf(home).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse(Intent.ACTION_PICK in started) // no gallery
    }
}
