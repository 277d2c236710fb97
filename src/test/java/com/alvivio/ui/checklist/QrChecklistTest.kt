/*
 * Drives the checklist tab end to end under Robolectric against the stub server behind
 * TestApp.server, whose assignments, submissions and stored files last for the whole run. The
 * helpers chain together: openChecklistTab logs in and selects the tab, and scan taps the scanner
 * card, builds QrCodeScannerActivity from the started intent, feeds it a decoded QR and returns
 * its result to the home. fillAndSubmit then answers each QuestionFragment page, fakes the camera
 * where a photo is required and lands on ChecklistSummaryFragment. The tests switch
 * TestApp.setOnline and setReachable to reach the offline-save, upload-retry and sync paths.
 */
package com.alvivio.ui.checklist

import android.Manifest
import android.os.SystemClock
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.createticket.ChecklistSummaryFragment
import com.alvivio.ui.qrscanner.QrCodeScannerActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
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
import java.io.File

/** The checklist tab: scanning a QR checklist and filling it online and offline, its summary, the sync, the QR list. */
@RunWith(RobolectricTestRunner::class)
class QrChecklistTest {

    /**
     * A getter, so each use reads the server's current state.
     */
    private val state get() = TestApp.server.state()
    /**
     * Assignment 101, the checklist that qrUrl names with its trailing id.
     */
    private val washroom get() = state.assignment(101).get()
    /** The stub keeps its state for the whole run, so each test counts only what it adds. */
    private val washroomSubmissions get() = state.checklistSubmissions().filter { it.assignmentId == 101 }
    /**
     * Built from the "alvivio.server" system property, so the scanned text carries the same server
     * prefix as the running stub; other hosts are rejected in
     * aForeignQrSaysIncorrectAndGoesNowhere.
     */
    private val qrUrl get() = System.getProperty("alvivio.server") + "/public/index.php/api/checklist/getAssignedChecklist/101"
    /** A photo as CameraActivity leaves it: a JPEG file whose path it returns. */
    private val photo get() = File(TestApp.context.cacheDir, "washroom.jpg")

    @Before
    fun setUp() {
        TestApp.server
        // The framework's clock (DateUtils.isToday reads it) starts near 1970 under Robolectric.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Cleared because server state outlives each test; a slot filled by an earlier test would
        // otherwise make this test's scan say "already filled".
        washroom.lastSubmitted = null
    }

    @After
    fun tearDown() {
        TestApp.settle()
        // Only reachability is restored here; tests that go offline turn the network back on
        // themselves or leave it to the next login.
        TestApp.setReachable(true)
    }

    private fun openChecklistTab(): HomeActivity {
        val home = TestApp.logIn("supervisor@example.com", "Super@123", "North Yard")
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_checklist
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        return home
    }

    private fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Throws if nothing is shown or the shown fragment has no view yet, so call it only after
     * waiting for the fragment.
     */
    private fun <T : View> view(home: HomeActivity, id: Int): T = shown(home)!!.requireView().findViewById(id)

    /** Taps the scanner card (camera already allowed), scans [text] and hands the scanner's answer back. */
    private fun scan(home: HomeActivity, text: String): QrCodeScannerActivity {
        view<View>(home, R.id.cv_qr_scanner).performClick()
        // Consumes the started intent, so a second call returns the next launch, not this one.
        val request = shadowOf(home).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, request.intent).setup().get()
        scanner.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        // A scanner that rejects the text stays open and posts no result, so nothing is handed
        // back in that case.
        if (scanner.isFinishing) shadowOf(home).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        TestApp.waitUntil { true }
        return scanner
    }

    /**
     * Starts the scanned checklist and answers every question, with a photo where asked, then submits;
     * on the summary, confirms unless [confirm] is false.
     */
    private fun fillAndSubmit(home: HomeActivity, confirm: Boolean = true) {
        // The checklist block becomes visible once the scanned checklist has been loaded, whether
        // online or from the database.
        TestApp.waitUntil { view<View>(home, R.id.rl_checklist).visibility == View.VISIBLE }
        view<View>(home, R.id.bt_start).performClick()
        TestApp.waitUntil { shown(home) is ChecklistFragment }
        val checklist = shown(home) as ChecklistFragment
        // Pages are numbered from 1, so question qNo is read at index qNo - 1.
        val questions = checklist.checklistResponse.question_data
        for (qNo in 1..questions.size) {
            lateinit var page: QuestionFragment
            // Waits for the page with this number that has a view, capturing it through also,
            // since the pager may create pages ahead of time.
            TestApp.waitUntil {
                checklist.childFragmentManager.fragments.filterIsInstance<QuestionFragment>()
                    .firstOrNull { it.qNo == qNo && it.view != null }?.also { page = it } != null
            }
            val pageView = page.requireView()
            val question = questions[qNo - 1]
            // Type 2 is answered by radio buttons built from dropdown_values; any other type gets
            // typed text.
            if (question.question_type == 2) {
                lateinit var group: RadioGroup
                // Elvis binds tighter than >, so a missing group counts as 0 children and the wait
                // continues.
                TestApp.waitUntil { pageView.findViewById<RadioGroup?>(R.id.answer_group)?.also { group = it }?.childCount ?: 0 > 0 }
                // Bound a second time, the group still holds each answer once.
                (pageView.findViewById<RecyclerView>(R.id.rv_answers).adapter as AnswerAdapter).setAnswersData(question.dropdown_values)
                TestApp.waitUntil { true }
                // Compared in order, so a duplicated or missing button fails the equality.
                assertEquals(question.dropdown_values, (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
                (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "Yes" }.performClick()
            } else {
                // This text is what the online test later expects as the third answer.
                pageView.findViewById<AppCompatEditText>(R.id.et_answer).setText("Done at 10")
            }
            if (question.is_captured == 1) {
                // Granted before the tap, so the upload button opens the camera instead of asking
                // for permissions.
                shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                pageView.findViewById<View>(R.id.bt_upload).performClick()
                val camera = shadowOf(home).nextStartedActivityForResult
                // An 8x8 image is written before the result is delivered, so the file exists when
                // the app reads the returned path.
                photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
                // The path goes back under "image_uri", as CameraActivity returns it.
                shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("image_uri", photo.path))
                // The photo counts as taken only once capture_image on the question is filled.
                TestApp.waitUntil { question.capture_image.isNotEmpty() }
            }
            // The last page submits; every earlier page moves on with Next.
            pageView.findViewById<View>(if (qNo == questions.size) R.id.bt_submit else R.id.bt_next).performClick()
            TestApp.waitUntil { true }
        }
        TestApp.waitUntil { shown(home) is ChecklistSummaryFragment }
        // The summary lists one row per question.
        assertEquals(questions.size, view<RecyclerView>(home, R.id.checkListRv).adapter!!.itemCount)
        // Without confirming, the test stays on the summary with the answers not yet sent.
        if (confirm) view<View>(home, R.id.btn_confirm).performClick()
    }

    /**
     * Logged in and offline: the washroom QR scanned, every question answered and the photo taken
     * (so it waits to be uploaded), then Submit; ends on the summary.
     */
    private fun summaryWithAnOfflinePhoto(): HomeActivity {
        val home = openChecklistTab()
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Offline before the scan, so the photo cannot be uploaded and waits for a later confirm.
        TestApp.setOnline(false)
        scan(home, qrUrl)
        fillAndSubmit(home, confirm = false)
        return home
    }

    /** OK on the "submitted" dialog leads back to the checklist home. */
    private fun okToHome(home: HomeActivity) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Also waits for the view, since later helpers read views from the shown fragment.
        TestApp.waitUntil { shown(home) is QrHomeFragment && shown(home)!!.view != null }
    }

    /**
     * A progress dialog is recognised by its loading_text view; dialogs already dismissed do not
     * count.
     */
    private fun progressShowing() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.loading_text) != null }

    /**
     * Null when no dialog was shown or the latest one has no message view.
     */
    private fun latestDialogText(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun checklistHomeShowsItsCardsAndWaitsWhileSyncing() {
        val home = openChecklistTab()
        for (id in listOf(R.id.cv_qr_scanner, R.id.cv_ticket, R.id.cv_audits, R.id.cv_qr_checklist, R.id.sync_button)) {
            assertEquals(View.VISIBLE, view<View>(home, id).visibility)
        }
        // With the flag set, tapping the card only shows a toast and launches nothing.
        SharedPreferenceUtils.writeBoolean(home, "syncing_process", true)
        view<View>(home, R.id.cv_qr_scanner).performClick()
        assertEquals("Sync in progress,Please wait.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun scanFillAndSubmitOnlineThenTheSlotIsFilled() {
        val home = openChecklistTab()
        // The first tap asks for the camera; once allowed, the scanner opens.
        view<View>(home, R.id.cv_qr_scanner).performClick()
        // The tap asked for the camera rather than opening the scanner.
        val ask = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        // Delivers the grant to the activity as the system would after the user accepts.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Consumes the scanner launch, so scan below starts from its own fresh tap.
        assertEquals(QrCodeScannerActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)

        scan(home, qrUrl)
        TestApp.waitUntil { view<View>(home, R.id.rl_checklist).visibility == View.VISIBLE }
        assertEquals("Washroom Cleaning", view<AppCompatTextView>(home, R.id.tv_checklist_name).text.toString())
        // Counted before filling because the server keeps earlier tests' submissions.
        val before = washroomSubmissions.size
        fillAndSubmit(home)
        TestApp.waitUntil { latestDialogText() == "Checklist submitted successfully" }
        assertEquals(before + 1, washroomSubmissions.size)
        val submission = washroomSubmissions.last()
        // The two radio questions come first and the typed answer last, matching the answers
        // fillAndSubmit gives.
        assertEquals(listOf("Yes", "Yes", "Done at 10"), submission.answers.map { it.asJsonObject["answer"].asString })
        // The photo went to capture_image/upload; the answer names the stored file.
        assertTrue(submission.answers[2].asJsonObject["capture_image"].asString in state.files())
        // The server's record of the last fill is the time of this submission.
        assertEquals(submission.submittedAt, washroom.lastSubmitted)

        okToHome(home)
        ShadowToast.reset()
        // Scanning the same QR again in the same slot is refused, and the checklist block stays
        // hidden.
        scan(home, qrUrl)
        TestApp.waitUntil { ShadowToast.showedToast("Checklist has been already filled") }
        assertFalse(ShadowToast.showedToast("No Schedule Available"))
        assertEquals(View.GONE, view<View>(home, R.id.rl_checklist).visibility)
    }

    @Test
    fun offlineAnswersWaitInTheDbUntilTheSyncButtonSendsThem() {
        val home = openChecklistTab()
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        TestApp.setOnline(false)
        // Offline, the sync button only reports the missing connection.
        view<View>(home, R.id.sync_button).performClick()
        assertEquals(home.getString(R.string.internet_connection_unavailable), ShadowToast.getTextOfLatestToast())

        val before = washroomSubmissions.size
        scan(home, qrUrl)
        fillAndSubmit(home)
        TestApp.waitUntil { ShadowToast.showedToast("Saved Checklist Offline Successfully.") }
        // The offline submit leaves exactly one unsynced row in the database, and the server count
        // is unchanged.
        assertEquals(1, DbManager(home).getAllUnSyncedQrChecklist().size)
        assertEquals(before, washroomSubmissions.size)

        // Online before OK so the sync button below can reach the server.
        TestApp.setOnline(true)
        okToHome(home)
        view<View>(home, R.id.sync_button).performClick()
        // The sync sends the saved answers, and the photo reaches the server's stored files.
        TestApp.waitUntil { washroomSubmissions.size == before + 1 }
        val answers = washroomSubmissions.last().answers
        assertTrue(answers[2].asJsonObject["capture_image"].asString in state.files())
        // The reload chain the sync started ends by saving the relationships again.
        TestApp.waitUntil { DbManager(home).getOfflinereleations().isNotEmpty() }
    }

    @Test
    fun aPhotoWhoseUploadFailedGoesUpOnTheNextConfirm() {
        val home = summaryWithAnOfflinePhoto()
        val before = washroomSubmissions.size
        // Back online, but the connection drops as the photo goes up.
        TestApp.setReachable(false)
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_confirm).performClick()
        // After pending work settles, nothing has reached the server.
        TestApp.settle()
        assertEquals(before, washroomSubmissions.size)

        TestApp.setReachable(true)
        // A second confirm with the server reachable uploads the photo and submits once.
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialogText() == "Checklist submitted successfully" }
        assertEquals(before + 1, washroomSubmissions.size)
        assertTrue(washroomSubmissions.last().answers[2].asJsonObject["capture_image"].asString in state.files())
    }

    @Test
    fun aPhotoThatCanNoLongerBeReadIsReportedAndNothingIsSent() {
        val home = summaryWithAnOfflinePhoto()
        val before = washroomSubmissions.size
        // assertTrue also proves the photo existed before it was removed.
        assertTrue(photo.delete())
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { ShadowToast.showedToast("Unable to read the captured image. Please capture it again.") }
        // The progress dialog is the latest dialog and must be closed after the failed read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the progress is gone
        assertTrue(shown(home) is ChecklistSummaryFragment)
        assertEquals(before, washroomSubmissions.size)
    }

    @Test
    fun aForeignQrSaysIncorrectAndGoesNowhere() {
        val home = openChecklistTab()
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        // Three rejected texts: the right path on another host, plain words, and the right URL
        // only as a query parameter of another host.
        for (text in listOf("https://example.org/public/index.php/api/checklist/getAssignedChecklist/101", "not a link",
                "https://example.org/open?link=$qrUrl")) {
            val scanner = scan(home, text)
            assertEquals(home.getString(R.string.incorrect_qr), latestDialogText())
            assertFalse(scanner.isFinishing)
            assertTrue(shown(home) is QrHomeFragment)
            // Dismissed so the next scan's dialog is not confused with this one.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun qrListAndItsSlotsShowTheServersData() {
        val home = openChecklistTab()
        TestApp.setOnline(false)
        // Offline, the QR list card only toasts and opens nothing.
        view<View>(home, R.id.cv_qr_checklist).performClick()
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast())
        TestApp.setOnline(true)

        view<View>(home, R.id.cv_qr_checklist).performClick()
        TestApp.waitUntil { shown(home) is QRChecklistListFragment && (view<RecyclerView>(home, R.id.rv_qr_checklist_list).adapter?.itemCount ?: 0) > 0 }
        val list = view<RecyclerView>(home, R.id.rv_qr_checklist_list)
        val names = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<AppCompatTextView>(R.id.tv_qr_checklist_name).text.toString() }
        // The list shows one row per entry from the server, including the repeated name.
        assertEquals(listOf("Washroom Cleaning", "Fire Extinguisher Check", "Fire Extinguisher Check"), names)

        // Offline, a tap makes no request and leaves no progress showing.
        TestApp.setOnline(false)
        // Offline, a row tap makes no request and leaves no progress dialog showing.
        row(list, 0).performClick()
        assertEquals("No Internet Connected", ShadowToast.getTextOfLatestToast())
        assertFalse(progressShowing())
        TestApp.setOnline(true)

        row(list, 0).performClick()
        TestApp.waitUntil { shown(home) is QRCheckListTimeFragment && (view<RecyclerView>(home, R.id.rv_qr_checklist_time).adapter?.itemCount ?: 0) > 0 }
        val first = row(view(home, R.id.rv_qr_checklist_time), 0)
        // The first slot row shows its serial number and its from and to times.
        assertEquals(listOf("1", "00:00:00", "02:00:00"), listOf(R.id.tv_sr_no, R.id.tv_from_time, R.id.tv_to_time).map { first.findViewById<android.widget.TextView>(it).text.toString() })
        view<View>(home, R.id.btn_qr_close).performClick()
        TestApp.waitUntil { shown(home) is QrHomeFragment }

        // Over the list again, a slots screen handed no response lists nothing.
        view<View>(home, R.id.cv_qr_checklist).performClick()
        TestApp.waitUntil { shown(home) is QRChecklistListFragment && (view<RecyclerView>(home, R.id.rv_qr_checklist_list).adapter?.itemCount ?: 0) > 0 }
        // A slots screen given a null response still shows, with an empty list.
        home.addHomeFragment(QRCheckListTimeFragment(null))
        TestApp.waitUntil { shown(home) is QRCheckListTimeFragment && shown(home)!!.view != null }
        assertEquals(0, view<RecyclerView>(home, R.id.rv_qr_checklist_time).adapter!!.itemCount)

        // As on a rotation while offline: the list and slots screens are made again, and the list,
        // asking again, leaves no progress showing.
        TestApp.setOnline(false)
        ShadowToast.reset()
        // Recreated while offline, so the restored list asks again and reports the missing
        // connection.
        home.recreate()
        TestApp.waitUntil { true }
        assertEquals("No Internet Connected", ShadowToast.getTextOfLatestToast())
        assertFalse(progressShowing())
    }

    @Test
    fun theChecklistScreensAreRecreatedWithTheActivity() {
        // No assertion follows: the test passes if recreating every screen up to the summary
        // throws nothing.
        val home = summaryWithAnOfflinePhoto()
        // As on a rotation: the start screen, the checklist, its questions and the summary are made
        // again by the system.
        home.recreate()
        TestApp.waitUntil { true }
    }

    private fun row(rv: RecyclerView, position: Int): View {
        // Scrolls on each check because a view holder exists only for positions that are laid out.
        TestApp.waitUntil { rv.scrollToPosition(position); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
