package com.alvivio.ui.createticket

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.checklist.ChecklistFragment
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.ui.checklist.QuestionFragment
import com.alvivio.ui.qrscanner.QrCodeScannerActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.ticketlist.TicketScreens.setServerReachable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The summary of a filled QR checklist: confirming it uploads the photos taken offline, then submits. */
@RunWith(RobolectricTestRunner::class)
class ChecklistSummaryTest {

    private val state get() = TestApp.server.state()
    private val washroom get() = state.assignment(101).get()
    /** The stub keeps its state for the whole run, so each test counts only what it adds. */
    private val washroomSubmissions get() = state.checklistSubmissions().filter { it.assignmentId == 101 }
    private val qrUrl get() = System.getProperty("alvivio.server") + "/public/index.php/api/checklist/getAssignedChecklist/101"
    /** A photo as CameraActivity leaves it: a JPEG file whose path it returns. */
    private val photo get() = File(TestApp.context.cacheDir, "washroom.jpg")

    @Before
    fun setUp() {
        TestApp.server
        // The framework's clock (DateUtils.isToday reads it) starts near 1970 under Robolectric.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        washroom.lastSubmitted = null
    }

    @After
    fun tearDown() {
        TestApp.settle()
        TestApp.setOnline(true)
        setServerReachable(true)
    }

    private fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun <T : View> view(home: HomeActivity, id: Int): T = shown(home)!!.requireView().findViewById(id)

    /**
     * Logged in and offline: the washroom QR scanned, every question answered and the photo taken
     * (so it waits to be uploaded), then Submit; ends on the summary.
     */
    private fun summaryWithAnOfflinePhoto(): HomeActivity {
        val home = TestApp.logIn()
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_checklist
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        shadowOf(TestApp.context as Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestApp.setOnline(false)
        view<View>(home, R.id.cv_qr_scanner).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, request.intent).setup().get()
        scanner.handleResult(Result(qrUrl, null, null, BarcodeFormat.QR_CODE))
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        TestApp.waitUntil { view<View>(home, R.id.rl_checklist).visibility == View.VISIBLE }
        view<View>(home, R.id.bt_start).performClick()
        TestApp.waitUntil { shown(home) is ChecklistFragment }
        val checklist = shown(home) as ChecklistFragment
        val questions = checklist.checklistResponse.question_data
        for (qNo in 1..questions.size) {
            lateinit var page: QuestionFragment
            TestApp.waitUntil {
                checklist.childFragmentManager.fragments.filterIsInstance<QuestionFragment>()
                    .firstOrNull { it.qNo == qNo && it.view != null }?.also { page = it } != null
            }
            val pageView = page.requireView()
            val question = questions[qNo - 1]
            if (question.question_type == 2) {
                lateinit var group: RadioGroup
                TestApp.waitUntil { pageView.findViewById<RadioGroup?>(R.id.answer_group)?.also { group = it }?.childCount ?: 0 > 0 }
                (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "Yes" }.performClick()
            } else {
                pageView.findViewById<AppCompatEditText>(R.id.et_answer).setText("Done at 10")
            }
            if (question.is_captured == 1) {
                photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
                pageView.findViewById<View>(R.id.bt_upload).performClick()
                val camera = shadowOf(home).nextStartedActivityForResult
                shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("image_uri", photo.path))
                TestApp.waitUntil { question.capture_image.isNotEmpty() }
            }
            pageView.findViewById<View>(if (qNo == questions.size) R.id.bt_submit else R.id.bt_next).performClick()
            TestApp.waitUntil { true }
        }
        TestApp.waitUntil { shown(home) is ChecklistSummaryFragment }
        return home
    }

    private fun latestDialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aPhotoWhoseUploadFailedGoesUpOnTheNextConfirm() {
        val home = summaryWithAnOfflinePhoto()
        val before = washroomSubmissions.size
        // Back online, but the connection drops as the photo goes up.
        TestApp.setOnline(true)
        setServerReachable(false)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.settle()
        assertEquals(before, washroomSubmissions.size)

        setServerReachable(true)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { latestDialogText() == "Checklist submitted successfully" }
        assertEquals(before + 1, washroomSubmissions.size)
        assertTrue(washroomSubmissions.last().answers[2].asJsonObject["capture_image"].asString in state.files())
    }

    @Test
    fun aPhotoThatCanNoLongerBeReadIsReportedAndNothingIsSent() {
        val home = summaryWithAnOfflinePhoto()
        val before = washroomSubmissions.size
        assertTrue(photo.delete())
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { ShadowToast.showedToast("Unable to read the captured image. Please capture it again.") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the progress is gone
        assertTrue(shown(home) is ChecklistSummaryFragment)
        assertEquals(before, washroomSubmissions.size)
    }
}
