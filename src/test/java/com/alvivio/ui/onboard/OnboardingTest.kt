/*
 * Robolectric tests for employee onboarding. A new or rejected request is filled in step by step
 * in EmployeeOnboardActivity, gets its photo and signature, and is submitted to the stub server or
 * stored in the local DB when offline; the requests list on HomeActivity is then filtered, paged
 * and opened. The private helpers build the path through the app: openOnboarding logs in and opens
 * onboarding, newEmployee starts the steps, and fill* enter valid data. The screen helpers turn
 * taps and typing into messages: next presses next and returns the alert text, choose and pick set
 * spinners and suggestion lists, and rows lays the list out to read it. setUp turns the network
 * on, and tearDown settles work and restores ServerReplies, because tests switch both and the
 * server state is shared.
 */
package com.alvivio.ui.onboard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.CameraActivity
import com.alvivio.ui.site_home.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * This is a getter, so each use reads the server's current state.
     */
    private val state get() = TestApp.server.state()

    @Before
    fun setUp() {
        TestApp.server
        // The network is turned on at the start, since several tests go offline.
        TestApp.setOnline(true)
    }

    @After
    fun tearDown() {
        TestApp.settle()
        // Queued work is finished first, and any reply overrides are restored after that.
        ServerReplies.restore()
    }

    // ---- Jobs ----

    @Test
    fun newEmployeeWithPhotoAndSignatureIsSubmittedAndListed() {
        val home = openOnboarding()
        // The number of requests before the submit, so the check can show exactly one was added.
        val before = state.onboardings().size
        val steps = newEmployee(home)
        fillAllSteps(steps, "Kiran Patil")
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        // The expected text includes the app's trailing space.
        TestApp.waitUntil { alertMessage() == "submited " }

        val sent = state.onboardings().last().details
        assertEquals("Kiran Patil", sent.get("employee_name").asString)
        for (image in listOf("emp_photos", "signature")) {
            // Each image field of the sent details must hold a path ending in /files/ followed by
            // the key of a file the server stored.
            assertTrue(image, state.files().keys.any { sent.get(image).asString.endsWith("/files/$it") })
        }
        clickAlert(AlertDialog.BUTTON_POSITIVE)
        // OK on the success alert closes the steps screen.
        assertTrue(steps.isFinishing)

        home.findViewById<View>(R.id.btn_employee_requests).performClick()
        // The new request is listed with the status Pending.
        TestApp.waitUntil { rows(home).contains("Kiran Patil" to "Pending") }
        // One request, whatever the number of images.
        assertEquals(before + 1, state.onboardings().size)
    }

    @Test
    fun offlineTheRequestWaitsInTheDb() {
        val home = openOnboarding()
        val before = state.onboardings().size
        val steps = newEmployee(home)
        fillAllSteps(steps, "Offline Person")
        TestApp.setOnline(false)
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        TestApp.waitUntil { alertMessage() == "submited " }

        // Offline, nothing reaches the server, but the same success alert is shown.
        assertEquals(before, state.onboardings().size)
        // The request is read back from the local DB, where its details are kept as JSON text.
        val saved = DbManager(steps).getOfflineSavedOnBoardingEmployess()!!
        assertTrue(saved.any { it.employeeDetails.contains("\"employee_name\":\"Offline Person\"") })
    }

    @Test
    fun requestsListFiltersByStatusAndDates() {
        // Request 2 is put in the state the list shows as Reject.
        state.setOnboardingStatus(2, 2, 1)
        val home = openOnboarding()
        home.findViewById<View>(R.id.btn_employee_requests).performClick()
        TestApp.waitUntil { rows(home).contains("Sneha Gokhale" to "Reject") }

        openFilter(home)
        // With only an end date, the filter asks for a start date.
        home.findViewById<EditText>(R.id.et_end_date).setText("2025-02-01")
        home.findViewById<View>(R.id.filter_ok).performClick()
        assertEquals("Select START Date", ShadowToast.getTextOfLatestToast())
        // A start date after the end date is refused.
        home.findViewById<EditText>(R.id.et_start_date).setText("2025-02-13")
        home.findViewById<View>(R.id.filter_ok).performClick()
        assertEquals("Start Date Should Be Less Than End Date ", ShadowToast.getTextOfLatestToast())
        // With the end date cleared and only a start date left, the filter asks for an end date.
        home.findViewById<EditText>(R.id.et_end_date).setText("")
        home.findViewById<View>(R.id.filter_ok).performClick()
        assertEquals("Select END Date", ShadowToast.getTextOfLatestToast())

        // reset clears the dates entered above before the status is chosen.
        home.findViewById<View>(R.id.reset_btn).performClick()
        home.findViewById<RadioButton>(R.id.rejected).isChecked = true
        home.findViewById<View>(R.id.filter_ok).performClick()
        TestApp.waitUntil { rows(home) == listOf("Sneha Gokhale" to "Reject") }

        openFilter(home)
        // Reopening the filter shows the status chosen last.
        assertTrue(home.findViewById<RadioButton>(R.id.rejected).isChecked)
        home.findViewById<View>(R.id.reset_btn).performClick()
        home.findViewById<EditText>(R.id.et_start_date).setText("2025-01-01")
        home.findViewById<EditText>(R.id.et_end_date).setText("2025-02-11")
        home.findViewById<View>(R.id.filter_ok).performClick()
        // Only the two requests created in that date range are listed, in this order.
        TestApp.waitUntil { rows(home).map { it.first } == listOf("Rahul Sawant", "Vikram Shetty") }

        // Offline, applying the filter shows the no-data header instead of rows.
        TestApp.setOnline(false)
        openFilter(home)
        home.findViewById<View>(R.id.filter_ok).performClick()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.no_data_available_header).visibility)
        TestApp.setOnline(true)
        openFilter(home)
        home.findViewById<View>(R.id.filter_ok).performClick()
        // Back online, the same filter lists the two requests again.
        TestApp.waitUntil { rows(home).size == 2 }

        // A card opens its details.
        list(home).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        // The main looper is run so the details screen opened by the tap is in place.
        idle()
        // The details screen shows the request's site.
        assertEquals("North Yard", home.findViewById<TextView>(R.id.tv_site).text.toString())
    }

    @Test
    fun rejectedRequestIsEditedAndResent() {
        val (home, card) = rejectedRequestCard()
        // The edit icon is visible on a rejected request.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.iv_edit).visibility)
        card.findViewById<View>(R.id.iv_edit).performClick()
        val edit = started(home, EmployeeOnboardActivity::class.java)
        // Only the low 16 bits are compared, since a request started from a fragment carries the
        // fragment's index in the upper bits.
        assertEquals(1234, edit.requestCode and 0xffff)

        val steps = Robolectric.buildActivity(EmployeeOnboardActivity::class.java, edit.intent).setup().get()
        // The form is filled from the request asynchronously; the name field is the sign that it
        // has arrived.
        TestApp.waitUntil { steps.findViewById<EditText>(R.id.tv_name).text.toString() == "Sneha Gokhale" }
        choose(steps.findViewById(R.id.state_spinner), "Maharashtra")
        choose(steps.findViewById(R.id.city_spinner), "Pune")
        type(steps, R.id.tv_alternate_contact, "9800000022")
        // Both step one and step two pass with the request's data.
        assertEquals("", next(steps))
        assertEquals("", next(steps))
        // The relation is filled from the request after the pages change, so the test waits for
        // it.
        TestApp.waitUntil { steps.findViewById<TextView>(R.id.relation_selection_tv).text.toString() == "Father" }
        steps.findViewById<EditText>(R.id.tv_acc_no).setText("111122223333")
        addPhoto(steps)
        addSignature(steps)
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        TestApp.waitUntil { alertMessage() == "submited " }

        val resent = state.onboardings().first { it.id == 2 }
        // The request is stored again on the server with status 0, and the edited account number
        // is sent.
        assertEquals(0, resent.status)
        assertEquals("111122223333", resent.details.get("acc_no").asString)
        assertEquals("Sneha Gokhale", resent.details.get("employee_name").asString)
        // Handing the edit screen's result back to the list makes it load again, now showing the
        // request as Pending.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_CANCELED, null)
        TestApp.waitUntil { rows(home).contains("Sneha Gokhale" to "Pending") }
    }

    @Test
    fun signatureIsAskedForThenSaved() {
        val steps = newEmployee(openOnboarding())
        steps.findViewById<View>(R.id.tv_signature).performClick()
        val request = started(steps, DigitalSignatureActivity::class.java)
        val screen = Robolectric.buildActivity(DigitalSignatureActivity::class.java, request.intent).setup().get()
        // Done on an empty pad opens an alert instead of closing the screen.
        screen.findViewById<View>(R.id.doneButton).performClick()
        assertEquals("Please draw the signature", alertMessage())
        clickAlert(AlertDialog.BUTTON_POSITIVE)

        val pad = screen.findViewById<ViewGroup>(R.id.signatureLayout).getChildAt(0)
        sign(pad)
        // Clearing the drawing makes the pad count as empty again.
        screen.findViewById<View>(R.id.clearButton).performClick()
        screen.findViewById<View>(R.id.doneButton).performClick()
        assertEquals("Please draw the signature", alertMessage())
        clickAlert(AlertDialog.BUTTON_POSITIVE)

        sign(pad)
        screen.findViewById<View>(R.id.doneButton).performClick()
        // The result names a .png file in filesDir that is not empty, and the screen finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val name = shadowOf(screen).resultIntent.getStringExtra("signature")!!
        assertTrue(name.endsWith(".png") && File(screen.filesDir, name).length() > 0)
        assertTrue(screen.isFinishing)
        // The steps screen shows the returned file name in its signature field.
        shadowOf(steps).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals(name, steps.findViewById<TextView>(R.id.tv_signature).text.toString())
    }

    @Test
    fun aRequestOpenedAgainShowsItsStateAndCity() {
        val (home, card) = rejectedRequestCard()
        card.findViewById<View>(R.id.iv_edit).performClick()
        val edit = started(home, EmployeeOnboardActivity::class.java)
        // The sites come in first, the states and cities after them.
        val sitesIn = CountDownLatch(1)
        // The interceptor holds locations/all on its network thread, for up to 30 seconds, until
        // the latch is released below.
        ServerReplies.answer("locations/all" to { chain -> sitesIn.await(30, TimeUnit.SECONDS); chain.proceed(chain.request()) })
        val steps = Robolectric.buildActivity(EmployeeOnboardActivity::class.java, edit.intent).setup().get()
        TestApp.waitUntil { steps.findViewById<EditText>(R.id.tv_name).text.toString() == "Sneha Gokhale" }
        // The locations reply is released only after the request's details have filled the form.
        sitesIn.countDown()
        TestApp.settle()

        // The request's state and city are selected even though their lists arrived after the form
        // was filled.
        assertEquals("Maharashtra", steps.findViewById<Spinner>(R.id.state_spinner).selectedItem)
        assertEquals("Pune", steps.findViewById<Spinner>(R.id.city_spinner).selectedItem)
        // The spinner is given a size and the looper is run before next reads the step.
        layOut(steps.findViewById(R.id.state_spinner))
        type(steps, R.id.tv_alternate_contact, "9800000022")
        assertEquals("", next(steps))
        // The ids of that state and city are the ones kept in the steps' data.
        assertEquals(1, steps.data.state_id)
        assertEquals(2, steps.data.city_id)
    }

    @Test
    fun aFailedUploadTakesItsProgressAwayAndTheDetailsCanBeSubmittedAgain() {
        val home = openOnboarding()
        val before = state.onboardings().size
        val steps = newEmployee(home)
        fillAllSteps(steps, "Upload Fails")
        // Every upload request fails as unreachable while this override is in place.
        ServerReplies.answer("assets/upload" to ServerReplies.unreachable)
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        TestApp.settle()

        // No progress dialog is left showing after the failed upload.
        assertEquals(listOf<String>(), progressShown())
        // The failed upload means no request was sent.
        assertEquals(before, state.onboardings().size)
        // The server is back: submit is offered again and goes through.
        ServerReplies.restore()
        // The override is restored, and the submit button stays enabled for a second try.
        assertTrue(steps.findViewById<View>(R.id.btn_nxt).isEnabled)
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        TestApp.waitUntil { alertMessage() == "submited " }
        assertEquals(before + 1, state.onboardings().size)
    }

    @Test
    fun anEmptyPageOnLoadingMoreEndsTheLoading() {
        val home = openOnboarding()
        home.findViewById<View>(R.id.btn_employee_requests).performClick()
        // The list has loaded its first page before the extra requests are added.
        TestApp.waitUntil { (list(home)?.adapter?.itemCount ?: 0) > 0 }
        // Twelve requests from March 2024: the first page of a filter on them holds ten.
        val march = (1..12).map { day ->
            State.Onboarding().apply {
                // The ids 901 to 912 follow the day, so the two oldest requests are 901 and 902.
                id = 900 + day
                createdBy = 1
                createdAt = "2024-03-%02d 10:00:00".format(day)
                updatedAt = createdAt
                // deepCopy gives each new request its own details object, so renaming it leaves
                // request 1 unchanged.
                details = state.onboardings().first { it.id == 1 }.details.deepCopy().apply { addProperty("employee_name", "March $day") }
            }
        }
        // The newest requests come first, and the first page holds ten: days 12 down to 3.
        val firstPage = (12 downTo 3).map { "March $it" }
        state.onboardings().addAll(march)
        try {
            filterMarch(home, pending = true)
            TestApp.waitUntil { names(home) == firstPage }
            // Meanwhile the back office accepts the two oldest, so the next page comes back empty.
            state.setOnboardingStatus(901, 1, 0)
            // This is called for 901 and 902 in the same way, while the first page is already
            // shown.
            state.setOnboardingStatus(902, 1, 0)
            scrollToEnd(home)
            TestApp.settle()
            // The page already shown stays as it is, and no further rows are added.
            assertEquals(firstPage.map { it to "Pending" }, rows(home))
            assertEquals(10, list(home).adapter!!.itemCount)
            assertEquals(View.VISIBLE, list(home).visibility)
            assertEquals(View.GONE, home.findViewById<View>(R.id.no_data_available_header).visibility)

            // All of them withdrawn while the first page is shown: the next page has none left.
            filterMarch(home, pending = false)
            TestApp.waitUntil { names(home) == firstPage }
            // All twelve requests are taken off the server while the first page is shown.
            state.onboardings().removeAll(march)
            scrollToEnd(home)
            TestApp.settle()
            // After the next page comes back with nothing, the list is emptied and the no-data
            // header is shown.
            assertEquals(0, list(home).adapter!!.itemCount)
            assertEquals(View.VISIBLE, home.findViewById<View>(R.id.no_data_available_header).visibility)
            // Sent again, they are listed again.
            state.onboardings().addAll(march)
            // Filtering again after the requests are restored lists the first page again.
            filterMarch(home, pending = false)
            TestApp.waitUntil { names(home) == firstPage }
        } finally {
            // The extra requests are removed even if an assertion failed.
            state.onboardings().removeAll(march)
        }
    }

    // ---- Rules ----

    @Test
    fun personalStepMessages() {
        val steps = newEmployee(openOnboarding())
        // Each next names the first field of step one that is still empty or invalid, in a fixed
        // order.
        assertEquals("Enter Name", next(steps))
        type(steps, R.id.tv_name, "A")
        type(steps, R.id.tv_fatherName, "B")
        assertEquals("Select State", next(steps))
        choose(steps.findViewById(R.id.state_spinner), "Karnataka")
        assertEquals("Select City", next(steps))
        choose(steps.findViewById(R.id.city_spinner), "Mysuru")
        assertEquals("Select Site", next(steps))
        pick(steps.findViewById(R.id.sitecode_selection_tv), "East Wing")
        assertEquals("select Designation", next(steps))
        // The designation list is loaded for the picked site.
        pick(steps.findViewById(R.id.designation_selection_tv), "Housekeeper")
        // Typing over a picked site drops it.
        type(steps, R.id.sitecode_selection_tv, "East")
        // Typing over the site field drops the site picked before, so the site is asked for again.
        assertEquals("Select Site", next(steps))
        pick(steps.findViewById(R.id.sitecode_selection_tv), "East Wing")
        pick(steps.findViewById(R.id.designation_selection_tv), "Housekeeper")
        assertEquals("Enter Date Of Joining", next(steps))
        type(steps, R.id.tv_doj, "2026-01-05")
        type(steps, R.id.dob_name, "1995-04-02")
        type(steps, R.id.tv_aadhar, "12345678901")
        // An Aadhaar number of 11 characters is refused; 12 are needed.
        assertEquals("Enter 12 Character Aadhaar Number", next(steps))
        type(steps, R.id.tv_aadhar, "123456789012")
        type(steps, R.id.tv_personal_contact, "98000")
        // A personal contact number of 5 digits is refused; 10 are needed.
        assertEquals("Enter 10 Digit Personal Contact Number", next(steps))
        type(steps, R.id.tv_personal_contact, "9800000011")
        type(steps, R.id.tv_alternate_contact, "9800000012")
        assertEquals("Select Gender", next(steps))
        steps.findViewById<RadioButton>(R.id.genderFemale).isChecked = true
        assertEquals("", next(steps))
        // A step with no message moves the pager to step two.
        assertEquals(1, pager(steps).currentItem)
        // The state, city and site picked above are stored as these ids.
        assertEquals(2, steps.data.state_id)
        assertEquals(4, steps.data.city_id)
        assertEquals(3, steps.data.site_id)
    }

    @Test
    fun addressAndBankStepMessages() {
        val steps = newEmployee(openOnboarding())
        fillPersonal(steps, "Asha")
        type(steps, R.id.tv_esic_no, "123456789")
        // A 9-character ESIC number is refused; the field is then cleared, and an empty one
        // passes.
        assertEquals("Length of ESIC Number should be 10 characters", next(steps))
        type(steps, R.id.tv_esic_no, "")
        type(steps, R.id.tv_uan, "12345678901")
        // An 11-digit UAN is refused; the field is then cleared, and an empty one passes.
        assertEquals("Enter 12 digit UAN Number", next(steps))
        type(steps, R.id.tv_uan, "")
        assertEquals("Enter Local Address", next(steps))
        type(steps, R.id.tv_local_address, "1 Main Road")
        assertEquals("Enter Permanent Address", next(steps))
        type(steps, R.id.tv_permanent_address, "1 Main Road")
        // Step two passes and the pager moves to the bank step.
        assertEquals("", next(steps))

        assertEquals("Select Bank", next(steps))
        pick(steps.findViewById(R.id.bank_selection_tv), "Union Savings Bank")
        assertEquals("Enter Account Number", next(steps))
        fillBank(steps)
        // The photo and then the signature are asked for last.
        assertEquals("Add Employee Photo", next(steps))
        addPhoto(steps)
        assertEquals("Add Signature", next(steps))
        // Next stays enabled while the signature is still missing.
        assertTrue(steps.findViewById<View>(R.id.btn_nxt).isEnabled)
        // Back on the first step, its lists are as they were.
        pager(steps).currentItem = 0
        idle()
        // Step one's state spinner still holds its three states.
        assertEquals(3, steps.findViewById<Spinner>(R.id.state_spinner).adapter.count)
    }

    @Test
    fun offlineDesignationsThatCannotBeReadEndTheWait() {
        val home = openOnboarding()
        TestApp.setOnline(false)
        val steps = newEmployee(home)
        val sites = steps.findViewById<AutoCompleteTextView>(R.id.sitecode_selection_tv)
        val designations = steps.findViewById<AutoCompleteTextView>(R.id.designation_selection_tv)
        // This is the designations file kept in filesDir for use offline.
        val stored = File(steps.filesDir, "OnboardingDesignations.json")
        val downloaded = stored.readText()
        // Kept without a data section, or gone: no designations, and none of the site picked before.
        for (unusable in listOf({ stored.writeText("{\"message_code\":\"success\",\"status_code\":200}") }, { stored.delete() })) {
            // Each round first writes back the downloaded content, so the first pick has
            // designations.
            stored.writeText(downloaded)
            type(steps, R.id.sitecode_selection_tv, "North")
            pick(sites, "North Yard")
            assertTrue(designations.adapter.count > 0)
            unusable()
            type(steps, R.id.sitecode_selection_tv, "East")
            pick(sites, "East Wing")
            // After the file is spoiled, picking another site leaves the designation list empty;
            // the earlier site's designations are not kept.
            assertEquals(0, designations.adapter.count)
        }
        // A file that cannot be read.
        stored.mkdir()
        try {
            type(steps, R.id.sitecode_selection_tv, "North")
            pick(sites, "North Yard")
            // The failed read leaves no progress dialog and shows a toast instead.
            assertEquals(listOf<String>(), progressShown())
            assertEquals("The designations saved for offline use could not be read.", ShadowToast.getTextOfLatestToast())
        } finally {
            // The directory is deleted, so the path is clear for later tests.
            stored.delete()
        }
    }

    @Test
    fun theScreensComeBackAfterARotation() {
        val home = openOnboarding()
        home.findViewById<View>(R.id.btn_new_employee).performClick()
        val started = started(home, EmployeeOnboardActivity::class.java)
        val onboard = Robolectric.buildActivity(EmployeeOnboardActivity::class.java, started.intent).setup()
        // The steps screen is recreated as on a rotation, and filling it still works.
        onboard.recreate()
        val steps = onboard.get()
        fillPersonal(steps, "Turned Round")
        assertEquals(1, pager(steps).currentItem)
        assertEquals("Turned Round", steps.data.employee_name)

        // The details of a request, turned round, go back to the screen under them.
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).setup()
        again.get().findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_add_emp
        idle()
        again.get().findViewById<View>(R.id.addOnboardingEmp).performClick()
        idle()
        again.get().findViewById<View>(R.id.btn_employee_requests).performClick()
        TestApp.waitUntil { rows(again.get()).isNotEmpty() }
        list(again.get()).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        idle()
        assertTrue(again.get().supportFragmentManager.fragments.any { it is OnBoardingEmployeeDetailsFragment })
        // After the screen is recreated, the details fragment is gone and the list is shown again.
        again.recreate()
        TestApp.waitUntil { again.get().supportFragmentManager.fragments.none { it is OnBoardingEmployeeDetailsFragment } }
    }

    @Test
    fun offlineTheStepsStillOpenWithTheDbSites() {
        val home = openOnboarding()
        TestApp.setOnline(false)
        val steps = newEmployee(home)
        // Offline, the site suggestions still get an adapter from the local DB, and the screen
        // stays open.
        TestApp.waitUntil { steps.findViewById<AutoCompleteTextView>(R.id.sitecode_selection_tv).adapter != null }
        assertFalse(steps.isFinishing)
        assertEquals("Enter Name", next(steps))
    }

    // ---- The way through the app ----

    /** Logs in and opens onboarding from the add-employee tab. */
    private fun openOnboarding(): HomeActivity {
        val home = TestApp.logIn()
        // The add-employee tab is where the onboarding button is found.
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_add_emp
        idle()
        home.findViewById<View>(R.id.addOnboardingEmp).performClick()
        idle()
        return home
    }

    /** Sneha Gokhale's request, turned down: logs in, lists the requests and gives its card. */
    private fun rejectedRequestCard(): Pair<HomeActivity, View> {
        // Request 2 is put in the state the list shows as Reject.
        state.setOnboardingStatus(2, 2, 1)
        val home = openOnboarding()
        home.findViewById<View>(R.id.btn_employee_requests).performClick()
        TestApp.waitUntil { rows(home).contains("Sneha Gokhale" to "Reject") }
        // The row's index in rows is used as the list's adapter position.
        val row = rows(home).indexOf("Sneha Gokhale" to "Reject")
        return home to list(home).findViewHolderForAdapterPosition(row)!!.itemView
    }

    private fun newEmployee(home: HomeActivity): EmployeeOnboardActivity {
        home.findViewById<View>(R.id.btn_new_employee).performClick()
        val started = started(home, EmployeeOnboardActivity::class.java)
        // Only the low 16 bits are compared, since the upper bits hold the fragment's index.
        assertEquals(1234, started.requestCode and 0xffff)
        return Robolectric.buildActivity(EmployeeOnboardActivity::class.java, started.intent).setup().get()
    }

    private fun fillAllSteps(steps: EmployeeOnboardActivity, name: String) {
        fillPersonal(steps, name)
        type(steps, R.id.tv_local_address, "12 Harbour Road")
        type(steps, R.id.tv_permanent_address, "12 Harbour Road")
        // Step two passes with both addresses filled in.
        assertEquals("", next(steps))
        pick(steps.findViewById(R.id.bank_selection_tv), "National Bank")
        fillBank(steps)
        addPhoto(steps)
        addSignature(steps)
    }

    private fun fillPersonal(steps: EmployeeOnboardActivity, name: String) {
        type(steps, R.id.tv_name, name)
        type(steps, R.id.tv_fatherName, "Father of $name")
        choose(steps.findViewById(R.id.state_spinner), "Maharashtra")
        choose(steps.findViewById(R.id.city_spinner), "Mumbai")
        pick(steps.findViewById(R.id.sitecode_selection_tv), "North Yard")
        pick(steps.findViewById(R.id.designation_selection_tv), "Security Guard")
        type(steps, R.id.tv_doj, "2026-01-05")
        type(steps, R.id.dob_name, "1995-04-02")
        type(steps, R.id.tv_aadhar, "123456789012")
        type(steps, R.id.tv_personal_contact, "9800000011")
        type(steps, R.id.tv_alternate_contact, "9800000012")
        steps.findViewById<RadioButton>(R.id.genderMale).isChecked = true
        assertEquals("", next(steps))
    }

    private fun fillBank(steps: EmployeeOnboardActivity) {
        type(steps, R.id.tv_acc_no, "001122334455")
        type(steps, R.id.tv_ifsc, "NATB0000123")
        steps.findViewById<RadioButton>(R.id.accSavings).isChecked = true
        type(steps, R.id.tv_nominee_name, "Nominee")
        pick(steps.findViewById(R.id.relation_selection_tv), "Mother")
    }

    /** The photo comes back from the camera screen as a file path. */
    private fun addPhoto(steps: EmployeeOnboardActivity) {
        steps.findViewById<View>(R.id.tv_emp_photo).performClick()
        // The positive button of the alert that opens first leads to the camera screen.
        clickAlert(AlertDialog.BUTTON_POSITIVE)
        val camera = started(steps, CameraActivity::class.java)
        // This writes 64 bytes of arbitrary content, which is enough for a non-empty photo file.
        val photo = File(steps.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The camera result hands the file's path back in the image_uri extra.
        shadowOf(steps).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("image_uri", photo.path))
        assertEquals("photo.jpg", steps.findViewById<TextView>(R.id.tv_emp_photo).text.toString())
    }

    /** The signature is drawn on the signature screen, which hands back its file name. */
    private fun addSignature(steps: EmployeeOnboardActivity) {
        steps.findViewById<View>(R.id.tv_signature).performClick()
        val request = started(steps, DigitalSignatureActivity::class.java)
        // The low 16 bits of the request code must be the signature request code.
        assertEquals(REQUEST_SIGNATURE, request.requestCode and 0xffff)
        val screen = Robolectric.buildActivity(DigitalSignatureActivity::class.java, request.intent).setup().get()
        sign(screen.findViewById<ViewGroup>(R.id.signatureLayout).getChildAt(0))
        screen.findViewById<View>(R.id.doneButton).performClick()
        // The signature screen's own result code and intent are handed back as they are.
        shadowOf(steps).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The next screen [activity] started for a result that is a [screen]. */
    private fun started(activity: Activity, screen: Class<*>): ShadowActivity.IntentForResult {
        // Each call waits until at least one started-for-result intent is pending.
        TestApp.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val next = shadowOf(activity).nextStartedActivityForResult
        // Intents for other screens are consumed and skipped by the recursive call, so this loops
        // until one for the wanted screen is found.
        if (next.intent.component?.className == screen.name) return next
        return started(activity, screen)
    }

    private fun sign(pad: View) {
        // One stroke: down, move and up share the same downTime, with event times 0, 10 and 20 ms
        // after it.
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60f, 40f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90f, 20f, 0))
    }

    private fun openFilter(home: HomeActivity) {
        home.findViewById<View>(R.id.filter).performClick()
        idle()
    }

    /** Filters the requests to March 2024, the pending ones or all. */
    private fun filterMarch(home: HomeActivity, pending: Boolean) {
        openFilter(home)
        home.findViewById<View>(R.id.reset_btn).performClick()
        if (pending) home.findViewById<RadioButton>(R.id.in_progress).isChecked = true
        home.findViewById<EditText>(R.id.et_start_date).setText("2024-03-01")
        home.findViewById<EditText>(R.id.et_end_date).setText("2024-03-31")
        home.findViewById<View>(R.id.filter_ok).performClick()
    }

    // ---- Screen helpers ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The progress dialogs on screen, by their text. */
    private fun progressShown() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(R.id.loading_text)?.text?.toString() }

    private fun layOut(view: View) {
        // measure(0, 0) uses the UNSPECIFIED spec, and layout then gives the view fixed 100 by 50
        // bounds.
        view.measure(0, 0)
        view.layout(0, 0, 100, 50)
        idle()
    }

    private fun pager(steps: EmployeeOnboardActivity) = steps.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)

    private fun type(steps: Activity, id: Int, text: String) {
        steps.findViewById<EditText>(id).setText(text)
        idle()
    }

    /** Picks the state or city as a finger does: a touch, then the item. */
    private fun choose(spinner: Spinner, label: String) {
        // The item is matched by equality with the label, so its text must be exact.
        fun position() = (0 until spinner.adapter.count).firstOrNull { spinner.adapter.getItem(it) == label }
        TestApp.waitUntil { position() != null }
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The position is looked up again after the wait, when the list is known to hold the item.
        spinner.setSelection(position()!!)
        // The spinner is laid out and the looper run after the selection is set.
        spinner.measure(0, 0)
        spinner.layout(0, 0, 100, 50)
        idle()
    }

    /** Taps the suggestion with this text, once the field's list has arrived. */
    private fun pick(field: AutoCompleteTextView, label: String) {
        // Each suggestion's view is built so its text can be read from designation_tv; a missing
        // adapter gives no labels.
        fun labels() = (0 until (field.adapter?.count ?: 0)).map {
            field.adapter.getView(it, null, field.parent as ViewGroup).findViewById<TextView>(R.id.designation_tv).text.toString()
        }
        TestApp.waitUntil { labels().contains(label) }
        // The listener is called directly with the label's index; the parent and view arguments
        // are null.
        field.onItemClickListener.onItemClick(null, null, labels().indexOf(label), 0)
        idle()
    }

    /** Taps next (or submit) and returns the message it shows, "" for none. */
    private fun next(steps: EmployeeOnboardActivity): String {
        // The last alert before the press is kept, so a new one can be told apart by identity.
        val shown = alert()
        steps.findViewById<View>(R.id.btn_nxt).performClick()
        idle()
        // The same alert object after the press means no new message was shown.
        if (alert() === shown) return ""
        // The message is read before the alert is dismissed.
        return alertMessage()!!.also { clickAlert(AlertDialog.BUTTON_POSITIVE) }
    }

    /**
     * This is the most recently shown AlertDialog, whether or not it is still showing.
     */
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * A message is returned only for an alert that is still showing.
     */
    private fun alertMessage(): String? = alert()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun clickAlert(button: Int) {
        alert()!!.getButton(button).performClick()
        idle()
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.rv_employees)

    /** Scrolls the requests list, on a screen of ordinary height, down to its last row. */
    private fun scrollToEnd(home: HomeActivity) {
        val list = list(home)
        // The fixed 480 by 400 size lays out only part of the rows, so scrolling far down reaches
        // the last one and asks for more.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 400)
        // Scrolling 100000 pixels down goes past any number of rows in this list.
        list.scrollBy(0, 100000)
        idle()
    }

    /** The names the requests list holds, without laying it out. */
    private fun names(home: HomeActivity) = (list(home).adapter as OnBoardingEmployeeAdapter).allList?.map { it.employee_name }

    /** The rows the requests list shows: name and status. */
    private fun rows(home: HomeActivity): List<Pair<String, String>> {
        val list = list(home) ?: return emptyList()
        // The tall 4000-pixel height lays out every row of a page as a child at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Only children that have a name field are read as rows.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_name) != null }.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_status).text.toString()
        }
    }
}
