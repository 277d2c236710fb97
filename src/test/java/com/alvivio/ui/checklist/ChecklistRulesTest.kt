/*
 * Tests SilaUtils.isValidateToFill through the fill helper, which passes a last-submitted time, a
 * date and a start/end window, with the last argument fixed at 1. Each outcome is read from the
 * returned boolean and from the toast that ShadowToast recorded. A third test drives the real home
 * screen while offline. It opens the checklist tab, builds QrCodeScannerActivity from the intent
 * the home started, and hands the scanner's result back. setUp aligns the framework clock with the
 * wall clock, and tearDown settles pending work and turns the network back on.
 */
package com.alvivio.ui.checklist

import android.Manifest
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.qrscanner.QrCodeScannerActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SilaUtils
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
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The rules a scanned checklist passes before it can be filled. */
@RunWith(RobolectricTestRunner::class)
class ChecklistRulesTest {

    @Before
    fun setUp() {
        // Read only for its side effect; the value is discarded.
        TestApp.server
        // The framework's clock (DateUtils.isToday reads it) starts near 1970 under Robolectric.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @After
    fun tearDown() {
        // Pending work is settled first, so nothing still queued runs after the network flag
        // changes.
        TestApp.settle()
        TestApp.setOnline(true)
    }

    /**
     * A getter, so each read formats the current moment rather than the moment the test object was
     * made.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /**
     * The defaults cover the whole of today, from its first to its last second.
     */
    private fun fill(lastSubmitted: String?, date: String = today, start: String = "00:00:00", end: String = "23:59:59") =
        SilaUtils.isValidateToFill(TestApp.context, lastSubmitted, date, start, end, 1)

    @Test
    fun isValidateToFillAllowsOneFillPerSlot() {
        val now = Calendar.getInstance()
        // Half past the current hour: at 14:05 this gives "<today> 14:30:00", inside the same hour
        // as now even when slightly ahead of it.
        val inThisSlot = SimpleDateFormat("yyyy-MM-dd HH").format(now.time) + ":30:00"
        // Calendar rolls month and year over, so on the 1st this still gives the last day of the
        // previous month.
        now.add(Calendar.DAY_OF_MONTH, -1)
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(now.time) + " 12:00:00"

        // A null last submission and one from yesterday are both allowed, and neither reports a
        // missing schedule.
        assertTrue(fill(null))
        assertTrue(fill(yesterday))
        assertFalse(ShadowToast.showedToast("No Schedule Available"))

        // A submission inside the current hour is refused.
        assertFalse(fill(inThisSlot))
        assertTrue(ShadowToast.showedToast("Checklist has been already filled"))
        // Later slots of the day don't turn a filled slot into "no schedule".
        assertFalse(ShadowToast.showedToast("No Schedule Available"))
    }

    @Test
    fun isValidateToFillRefusesWithoutASlotNow() {
        // Not today: no slots at all.
        assertFalse(fill(null, date = "2024-01-01"))
        assertEquals("No Schedule Available", ShadowToast.getTextOfLatestToast())
        // Cleared so the next assertion cannot pass on the toast left by the first call.
        ShadowToast.reset()
        // Today's only slot is the first second of the day.
        assertFalse(fill(null, end = "00:00:01"))
        // An elapsed window is reported with the same text as a date that is not today.
        assertEquals("No Schedule Available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineAQrThatDoesNotSplitOnTheServerPathLoadsNothing() {
        val home = TestApp.logIn("supervisor@example.com", "Super@123", "North Yard")
        // Selecting the bottom-navigation item is what swaps the checklist home into the
        // container.
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_checklist
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        // Granted before the tap, so the card opens the scanner instead of asking for the camera.
        shadowOf(TestApp.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        // Offline from here on, so the scanned checklist cannot be fetched from the network.
        TestApp.setOnline(false)
        shown(home)!!.requireView().findViewById<View>(R.id.cv_qr_scanner).performClick()
        // Takes the intent that the home started for a result, so the scanner below is built
        // exactly as the app launched it.
        val request = shadowOf(home).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, request.intent).setup().get()
        // Accepted by the scanner (it holds the prefix) but with no "/<id>" after the server path.
        scanner.handleResult(Result(QrCodeScannerActivity.PRODURL + "?id=101", null, null, BarcodeFormat.QR_CODE))
        // The scanner's result code and intent are passed back to the home by hand, as the system
        // would do.
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        TestApp.waitUntil { shown(home) is ChecklistStartFragment && shown(home)!!.view != null }
        // The checklist block stays hidden, meaning no checklist was loaded for this QR.
        assertEquals(View.GONE, shown(home)!!.requireView().findViewById<View>(R.id.rl_checklist).visibility)
    }

    /**
     * Null while no fragment sits in the container.
     */
    private fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fragment_container)
}
