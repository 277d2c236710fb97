package com.alvivio.ui.ticketlist

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.ui.site_home.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** What the ticket tests do as a person would: open the Tickets card, read and tap rows, pick dates. */
object TicketScreens {

    fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun <T : View> view(home: HomeActivity, id: Int): T = shown(home)!!.requireView().findViewById(id)

    fun text(home: HomeActivity, id: Int) = view<TextView>(home, id).text.toString()

    /** The checklist tab's Tickets card, once [home] is logged in. */
    fun openList(home: HomeActivity): TicketListFragment {
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_checklist
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        view<View>(home, R.id.cv_ticket).performClick()
        TestApp.waitUntil { (shown(home) as? TicketListFragment)?.view != null && ShadowDialog.getLatestDialog()?.isShowing != true }
        return shown(home) as TicketListFragment
    }

    /** The ticket numbers the list holds, top down. */
    fun rows(home: HomeActivity): List<String?> =
        (view<RecyclerView>(home, R.id.rv_tickets).adapter as TicketListAdapter).mTicketList.map { it.ticket_number }

    /** Taps View on the row of [ticketNumber] and waits for its details. */
    fun openTicket(home: HomeActivity, ticketNumber: String): TicketDetailsFragment {
        val rv = view<RecyclerView>(home, R.id.rv_tickets)
        TestApp.waitUntil { rv.scrollToPosition(rows(home).size - 1); ticketNumber in rows(home) } // the next page loads as it scrolls
        val position = rows(home).indexOf(ticketNumber)
        TestApp.waitUntil { rv.scrollToPosition(position); rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.view_ticket).performClick()
        TestApp.waitUntil { (shown(home) as? TicketDetailsFragment)?.view?.findViewById<View>(R.id.details_layout)?.visibility == View.VISIBLE }
        return shown(home) as TicketDetailsFragment
    }

    /** Taps [field], picks [date] in the calendar it opens and confirms; returns the picker. */
    fun pickDate(home: HomeActivity, field: View, date: LocalDate): DatePickerDialog {
        field.performClick()
        TestApp.waitUntil { (home.supportFragmentManager.findFragmentByTag("calendar") as? DialogFragment)?.dialog?.isShowing == true }
        val picker = (home.supportFragmentManager.findFragmentByTag("calendar") as DialogFragment).dialog as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { home.supportFragmentManager.findFragmentByTag("calendar") == null }
        return picker
    }

    fun latestDialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps the positive button of the dialog on screen. */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { true }
    }

    /** Opens the list under [labelId] and taps its row that reads [label]. */
    fun choose(home: HomeActivity, labelId: Int, listId: Int, label: String) {
        view<View>(home, labelId).performClick()
        val rv = view<RecyclerView>(home, listId)
        (0 until rv.adapter!!.itemCount).asSequence().map { i ->
            TestApp.waitUntil { rv.scrollToPosition(i); rv.findViewHolderForAdapterPosition(i) != null }
            rv.findViewHolderForAdapterPosition(i)!!.itemView
        }.first { it.findViewById<TextView>(R.id.designation_tv).text == label }.performClick()
    }

    /** Taps Upload (storage already allowed) and picks a photo from the gallery. */
    fun pickImage(home: HomeActivity) {
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        view<View>(home, R.id.btn_upload).performClick()
        val gallery = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val photo = File(TestApp.context.cacheDir, "gate.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestApp.waitUntil { text(home, R.id.tv_fileName).isNotEmpty() }
    }

    /** From the list: Create ticket, then the whole form filled in (Ravi Kumar, High, [endDate], a photo). */
    fun fillTicketForm(home: HomeActivity, issue: String, endDate: LocalDate): DatePickerDialog {
        view<View>(home, R.id.bt_create_ticket).performClick()
        TestApp.waitUntil { shown(home) is com.alvivio.ui.createticket.CreateTicketFragment && view<RecyclerView>(home, R.id.user_selection_recycler_view).adapter?.itemCount ?: 0 > 0 }
        view<EditText>(home, R.id.etUserIssue).setText(issue)
        choose(home, R.id.user_selection_tv, R.id.user_selection_recycler_view, "Ravi Kumar")
        choose(home, R.id.priorty_selection_tv, R.id.priorty_recycler_view, "High")
        val picker = pickDate(home, view(home, R.id.et_end_date), endDate)
        pickImage(home)
        return picker
    }
}
