/*
 * Drives the ticket screens through the TicketScreens helpers under Robolectric and checks what
 * they show against the server's state: list paging and filtering, a ticket's details and
 * comments, a rotation, and work done offline. Each test logs in, opens the list, then flips
 * TestApp.setOnline or setReachable to move the app between server data and what DbManager keeps.
 * Expected rows come from siteTickets and the state object, not from fixed numbers. tearDown lets
 * pending work settle before it restores reachability and ServerReplies, so a scripted failure
 * from one test does not carry into the next.
 */
package com.alvivio.ui.ticketlist

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.ticketlist.TicketScreens.confirmDialog
import com.alvivio.ui.ticketlist.TicketScreens.fillTicketForm
import com.alvivio.ui.ticketlist.TicketScreens.latestDialogText
import com.alvivio.ui.ticketlist.TicketScreens.openList
import com.alvivio.ui.ticketlist.TicketScreens.openTicket
import com.alvivio.ui.ticketlist.TicketScreens.pickDate
import com.alvivio.ui.ticketlist.TicketScreens.rows
import com.alvivio.ui.ticketlist.TicketScreens.shown
import com.alvivio.ui.ticketlist.TicketScreens.text
import com.alvivio.ui.ticketlist.TicketScreens.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.time.LocalDate

/** The ticket list and its filter, a ticket's details and comments, and tickets kept offline until the sync. */
@RunWith(RobolectricTestRunner::class)
class TicketsTest {

    /**
     * A getter, so each use calls state() again instead of keeping one result for the whole test.
     */
    private val state get() = TestApp.server.state()

    /** North Yard's tickets as the list orders them, newest first. */
    private fun siteTickets(): List<State.Ticket> =
        state.tickets().filter { it.siteId == 1 }.sortedWith(compareBy<State.Ticket>({ it.createdAt }, { it.id })).reversed()

    /**
     * Reading TestApp.server makes its getter run before each test body, ahead of logIn.
     */
    @Before
    fun setUp() {
        TestApp.server
    }

    @After
    fun tearDown() {
        // Settling first lets the test's background work finish before reachability and the
        // scripted replies are reset under it.
        TestApp.settle()
        TestApp.setReachable(true)
        ServerReplies.restore()
    }

    /**
     * Clicks the button whose text equals label exactly. first throws when none matches, which
     * fails the test, and the cast expects every child of the group to be a RadioButton.
     */
    private fun tick(home: HomeActivity, groupId: Int, label: String) {
        val group = view<RadioGroup>(home, groupId)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == label }.performClick()
    }

    /**
     * Null when nothing is checked: checkedRadioButtonId is then -1, and findViewById finds no
     * view for it.
     */
    private fun checked(home: HomeActivity, groupId: Int): String? =
        view<RadioGroup>(home, groupId).let { it.findViewById<RadioButton>(it.checkedRadioButtonId)?.text?.toString() }

    /**
     * Leaves the success dialog showing, so callers follow with confirmDialog to get back to the
     * list.
     */
    private fun submitComment(home: HomeActivity, comment: String) {
        view<EditText>(home, R.id.et_comment).setText(comment)
        view<View>(home, R.id.btn_submit_comment).performClick()
        TestApp.waitUntil { latestDialogText() == "Comment added succussfully" }
    }

    /** Opens the filter and applies it as it stands; back on the list. */
    private fun applyTheFilter(home: HomeActivity) {
        // Nothing is changed before Apply, so this only makes the list load again in whatever
        // online or offline state the test has set.
        view<View>(home, R.id.bt_filter).performClick()
        TestApp.waitUntil { shown(home) is TicketFilterFragment }
        view<View>(home, R.id.btn_apply).performClick()
        TestApp.waitUntil { shown(home) is TicketListFragment }
    }

    /** Scrolls down the list until it holds every ticket of [all], then checks that it holds each once. */
    private fun scrollToEachTicketOnce(home: HomeActivity, all: List<String>) {
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        // Each poll scrolls to the last row so the next page is asked for. Comparing sets lets the
        // wait end even if a ticket was added twice.
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); rows(home).toSet() == all.toSet() }
        TestApp.settle()
        // Sorted lists catch repeats that the set check let through. For example, 12 tickets shown
        // as 13 rows with one repeat have equal sets but sorted lists of different sizes.
        assertEquals(all.sorted(), rows(home).sortedBy { it })
    }

    @Test
    fun theListLoadsMoreAsItScrollsAndTheFilterNarrowsIt() {
        val home = TestApp.logIn()
        openList(home)
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        val all = siteTickets().map { it.ticketNumber }
        // Exact equality, order included, so every page has to load and keep siteTickets' order:
        // newest createdAt first, ties by higher id.
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); rows(home) == all }

        view<View>(home, R.id.bt_filter).performClick()
        TestApp.waitUntil { shown(home) is TicketFilterFragment }
        val from = LocalDate.of(2025, 1, 1)
        val to = LocalDate.of(2025, 2, 28)
        val picker = pickDate(home, view(home, R.id.et_start_date), from)
        // The start-date calendar allows no day after the present moment.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis()) // no future dates
        pickDate(home, view(home, R.id.et_end_date), to)
        tick(home, R.id.radio_grp_status, "In progress")
        tick(home, R.id.radio_grp_priority, "High")
        view<View>(home, R.id.btn_apply).performClick()
        // The filter ticked "In progress" and "High", and the test matches them with status 2 and
        // priority 3. createdAt.take(10) keeps the yyyy-MM-dd prefix, and the range includes both
        // ends, so tickets from 28 February count.
        val narrowed = siteTickets().filter { it.status == 2 && it.priority == 3 && LocalDate.parse(it.createdAt.take(10)) in from..to }
        // Without this check, an empty result could satisfy the wait below without proving that
        // the filter works.
        assertTrue(narrowed.isNotEmpty())
        TestApp.waitUntil { shown(home) is TicketListFragment && rows(home) == narrowed.map { it.ticketNumber } }

        // The filter reopens on the chosen values; Reset clears them and Apply lists everything again.
        view<View>(home, R.id.bt_filter).performClick()
        TestApp.waitUntil { shown(home) is TicketFilterFragment }
        // Only the start date's text is checked, in LocalDate's ISO form, "2025-01-01" here.
        assertEquals(listOf("In progress", "High", from.toString()),
            listOf(checked(home, R.id.radio_grp_status), checked(home, R.id.radio_grp_priority), text(home, R.id.et_start_date)))
        view<View>(home, R.id.btn_reset).performClick()
        view<View>(home, R.id.btn_apply).performClick()
        // After Reset, only the first page of ten shows again, so paging starts over.
        TestApp.waitUntil { shown(home) is TicketListFragment && rows(home) == all.take(10) }
    }

    @Test
    fun aCommentReachesTheServerAndShowsInTheTicket() {
        val home = TestApp.logIn()
        openList(home)
        val ticket = state.ticket(2).get()
        openTicket(home, ticket.ticketNumber)
        assertEquals(listOf("Canteen sink leaking", "Medium"), listOf(text(home, R.id.tv_issue), text(home, R.id.tv_priority)))
        submitComment(home, "Plumber booked for 4 pm")
        // Reads the comment straight from the ticket in the server state and expects commentedBy
        // to be 1.
        assertEquals("Plumber booked for 4 pm" to 1, ticket.comments.last().let { it.comment to it.commentedBy })

        confirmDialog()
        TestApp.waitUntil { shown(home) is TicketListFragment }
        openTicket(home, ticket.ticketNumber)
        val comments = view<RecyclerView>(home, R.id.rv_comment)
        // The new comment is expected at adapter position 0 of the reopened ticket.
        TestApp.waitUntil { comments.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Plumber booked for 4 pm", comments.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_comment).text)
    }

    @Test
    fun turningTheDeviceOnATicketKeepsTheAppRunning() {
        val home = TestApp.logIn()
        openList(home)
        openTicket(home, state.ticket(2).get().ticketNumber)
        // As on a rotation: the system makes the ticket's screen again, which asks for its ticket anew.
        home.recreate()
        // There is no assertion. The test passes when recreating the activity and settling throw
        // nothing.
        TestApp.settle()
    }

    @Test
    fun aClosedTicketHasNoCommentBoxAndAnEmptyCommentIsRefused() {
        val home = TestApp.logIn()
        openList(home)
        openTicket(home, state.ticket(3).get().ticketNumber)
        assertEquals(View.GONE, view<View>(home, R.id.comment_layout).visibility)
        // On this ticket the submit button reads Back, and tapping it leads back to the list.
        assertEquals("Back", text(home, R.id.btn_submit_comment))
        view<View>(home, R.id.btn_submit_comment).performClick()
        TestApp.waitUntil { shown(home) is TicketListFragment }

        val open = state.ticket(2).get()
        val before = open.comments.size
        openTicket(home, open.ticketNumber)
        view<View>(home, R.id.btn_submit_comment).performClick()
        TestApp.waitUntil { true }
        assertEquals(View.VISIBLE, view<View>(home, R.id.error_comment).visibility)
        // An unchanged count shows that the empty comment never reached the server.
        assertEquals(before, open.comments.size)
    }

    @Test
    fun offlineATicketAndACommentWaitInTheDbUntilTheSyncSendsThem() {
        val home = TestApp.logIn()
        // Going offline before the list opens makes it load from the db.
        TestApp.setOnline(false)
        openList(home)
        // A to-do ticket opened offline turns In progress here and its view is queued.
        val todo = state.tickets().first { it.siteId == 1 && it.status == 1 && it.ticketNumber in rows(home) }
        openTicket(home, todo.ticketNumber)
        assertEquals("In Progress", text(home, R.id.tvStatus))
        // The queue of offline views holds exactly this ticket's id.
        assertEquals(listOf(todo.id), DbManager(home).getAllOfflineTodoViewTicketStatus())
        submitComment(home, "Ladder brought from store")
        confirmDialog()
        TestApp.waitUntil { shown(home) is TicketListFragment }
        fillTicketForm(home, "Ladder rung broken", LocalDate.now().plusDays(2))
        view<View>(home, R.id.btn_create).performClick()
        TestApp.waitUntil { latestDialogText() == "Ticket Created succussfully" }
        confirmDialog()

        assertEquals(1, DbManager(home).getAllUnSyncedTicketsList().size)
        assertEquals(1, DbManager(home).getAllUnSyncedCommentList().size)
        // Neither the new ticket nor the comment has reached the server yet.
        assertTrue(state.tickets().none { it.issue == "Ladder rung broken" })
        assertFalse(todo.comments.any { it.comment == "Ladder brought from store" })

        // The connection comes back: the system tells the app, whose receiver starts the sync.
        TestApp.setOnline(true)
        // The connectivity broadcast is what starts the sync. Going online alone is not enough.
        home.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestApp.waitUntil { state.tickets().any { it.issue == "Ladder rung broken" } && todo.comments.any { it.comment == "Ladder brought from store" } }
        val created = state.tickets().single { it.issue == "Ladder rung broken" }
        // Site 1, user 2 and priority 3, the "High" that fillTicketForm picks.
        assertEquals(listOf(1, 2, 3), listOf(created.siteId, created.userId, created.priority))
        // single fails unless exactly one stored file's name ends the ticket's filePath, and that
        // file must hold bytes.
        assertTrue(state.files().values.single { created.filePath.endsWith("/" + it.name) }.bytes.isNotEmpty())
        // The queued view reached the server and moved the ticket to status 2.
        assertEquals(2, todo.status)
    }

    @Test
    fun aTicketCreatedOfflineLeavesTheListWhole() {
        val home = TestApp.logIn()
        openList(home)
        val all = siteTickets().map { it.ticketNumber }
        TestApp.setOnline(false)
        fillTicketForm(home, "Fence gap by gate 2", LocalDate.now().plusDays(2))
        view<View>(home, R.id.btn_create).performClick()
        TestApp.waitUntil { latestDialogText() == "Ticket Created succussfully" }
        confirmDialog()
        TestApp.waitUntil { shown(home) is TicketListFragment }
        // The new ticket, which has no number yet, is listed with the others.
        TestApp.waitUntil { (view<RecyclerView>(home, R.id.rv_tickets).adapter as TicketListAdapter).mTicketList.any { it.issue == "Fence gap by gate 2" } }
        // Back online, the user scrolls down the list.
        TestApp.setOnline(true)
        // The extra entry stands for the new ticket, which must appear once beside each server
        // ticket.
        scrollToEachTicketOnce(home, all + "")
    }

    @Test
    fun aListOpenedOnlineThenFilteredOfflineHoldsTheDbListAlone() {
        val home = TestApp.logIn()
        openList(home)
        val all = siteTickets().map { it.ticketNumber }
        TestApp.setOnline(false)
        applyTheFilter(home)
        // The filter applied offline shows the db's tickets, each once, and no duplicates from the
        // page loaded online.
        scrollToEachTicketOnce(home, all)
    }

    @Test
    fun aListOpenedOfflinePagesAgainOnceAFilterIsAppliedOnline() {
        val home = TestApp.logIn()
        TestApp.setOnline(false)
        openList(home)
        TestApp.setOnline(true)
        applyTheFilter(home)
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        val all = siteTickets().map { it.ticketNumber }
        // Once the filter is applied online, paging resumes and the full list loads in server
        // order.
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); rows(home) == all }
    }

    @Test
    fun aPageTheServerFailsIsAskedAgainOnTheNextScroll() {
        val home = TestApp.logIn()
        openList(home)
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        val all = siteTickets().map { it.ticketNumber }
        // Only the first request whose text matches "page=2" fails. Later ones are answered as
        // usual.
        ServerReplies.answer("getAllTickets" to ServerReplies.failsOnce("page=2"))
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); ShadowToast.showedToast("Server error") }
        // The user scrolls up and down again.
        TestApp.waitUntil { rv.scrollToPosition(0); rv.findViewHolderForAdapterPosition(0) != null }
        // Scrolling back to the top and down again makes the list ask for the failed page once
        // more.
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); rows(home) == all }
    }

    @Test
    fun aPageLostToTheNetworkLeavesTheOfflineListWithoutRepeats() {
        val home = TestApp.logIn()
        openList(home)
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        val all = siteTickets().map { it.ticketNumber }
        // Ten rows, the size of the first page.
        TestApp.waitUntil { rows(home) == all.take(10) }
        // The connection drops as the second page is asked for, while the device still reports a network:
        // the list turns to the tickets kept in the db.
        TestApp.setReachable(false)
        // The device still reports a network while requests fail, as when a connection drops
        // mid-page.
        TestApp.setOnline(true)
        // More than ten rows means the db's tickets were added after the first page.
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); rows(home).size > 10 }
        TestApp.settle()
        // Sorted equality fails if any of the first ten tickets came back a second time from the
        // db.
        assertEquals(all.sorted(), rows(home).sortedBy { it })
    }
}
