package com.alvivio.ui.createticket

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.ticketlist.TicketListFragment
import com.alvivio.ui.ticketlist.TicketScreens.confirmDialog
import com.alvivio.ui.ticketlist.TicketScreens.latestDialogText
import com.alvivio.ui.ticketlist.TicketScreens.openList
import com.alvivio.ui.ticketlist.TicketScreens.pickDate
import com.alvivio.ui.ticketlist.TicketScreens.rows
import com.alvivio.ui.ticketlist.TicketScreens.shown
import com.alvivio.ui.ticketlist.TicketScreens.text
import com.alvivio.ui.ticketlist.TicketScreens.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** Creating a ticket from the ticket list: the form, its checks, the image, and what the server gets. */
@RunWith(RobolectricTestRunner::class)
class CreateTicketTest {

    private val state get() = TestApp.server.state()
    private val endDate = LocalDate.now().plusDays(3)

    @Before
    fun setUp() {
        TestApp.server
    }

    private fun openForm(home: HomeActivity) {
        openList(home)
        view<View>(home, R.id.bt_create_ticket).performClick()
        TestApp.waitUntil { shown(home) is CreateTicketFragment && view<RecyclerView>(home, R.id.user_selection_recycler_view).adapter?.itemCount ?: 0 > 0 }
    }

    /** Opens [listId]'s list and taps the row that reads [label]. */
    private fun choose(home: HomeActivity, labelId: Int, listId: Int, label: String) {
        view<View>(home, labelId).performClick()
        val rv = view<RecyclerView>(home, listId)
        TestApp.waitUntil { rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) != null }
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<android.widget.TextView>(R.id.designation_tv).text == label }.performClick()
    }

    /** Taps Upload (storage already allowed) and picks a photo from the gallery. */
    private fun pickImage(home: HomeActivity) {
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        view<View>(home, R.id.btn_upload).performClick()
        val gallery = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val photo = File(TestApp.context.cacheDir, "gate.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestApp.waitUntil { text(home, R.id.tv_fileName).isNotEmpty() }
    }

    @Test
    fun aTicketWithAnImageReachesTheServerAndHeadsTheList() {
        val home = TestApp.logIn()
        openForm(home)
        view<EditText>(home, R.id.etUserIssue).setText("Gate hinge loose")
        choose(home, R.id.user_selection_tv, R.id.user_selection_recycler_view, "Ravi Kumar")
        choose(home, R.id.priorty_selection_tv, R.id.priorty_recycler_view, "High")
        val picker = pickDate(home, view(home, R.id.et_end_date), endDate)
        assertTrue(picker.datePicker.minDate > System.currentTimeMillis() - 60_000) // no past end dates
        pickImage(home)
        view<View>(home, R.id.btn_create).performClick()

        TestApp.waitUntil { latestDialogText() == "Ticket created successfully." }
        val ticket = state.tickets().single { it.issue == "Gate hinge loose" }
        assertEquals(listOf(1, 2, 3, 3, 1), listOf(ticket.siteId, ticket.userId, ticket.priority, ticket.ticketType, ticket.createdBy))
        assertEquals(endDate.toString(), ticket.endDate)
        val image = state.files().values.single { ticket.filePath.endsWith(it.name) }
        assertTrue(image.bytes.isNotEmpty())

        confirmDialog()
        TestApp.waitUntil { shown(home) is TicketListFragment && rows(home).firstOrNull() == ticket.ticketNumber }
    }

    @Test
    fun theFirstMissingFieldIsNamed() {
        val home = TestApp.logIn()
        openForm(home)
        val steps = listOf<Pair<String, () -> Unit>>(
            "Enter Issue" to { view<EditText>(home, R.id.etUserIssue).setText("Lamp out") },
            "Select user" to { choose(home, R.id.user_selection_tv, R.id.user_selection_recycler_view, "Ravi Kumar") },
            "Select priority" to { choose(home, R.id.priorty_selection_tv, R.id.priorty_recycler_view, "Low") },
            "Select end date" to { pickDate(home, view(home, R.id.et_end_date), endDate) },
            "Upload Image" to { })
        for ((message, fill) in steps) {
            view<View>(home, R.id.btn_create).performClick()
            assertEquals(message, latestDialogText())
            confirmDialog()
            fill()
        }
        assertTrue(state.tickets().none { it.issue == "Lamp out" })
    }
}
