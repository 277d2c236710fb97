/*
 * Walks the audit flow from the checklist tab against the stub server. openAudits reaches site
 * selection, pickSite chooses a site and presses Go, startChecklist opens a checklist, page and
 * pick answer one question, and takePhoto plays the camera round trip into a file. The helpers
 * must run in that order, since each waits for the fragment the one before led to, and view()
 * reads from whichever fragment fills the container. Tests then compare the score screen, the
 * local db and the stub server's audits and files. tearDown settles work before turning the
 * network on and restoring replies.
 */
package com.alvivio.ui.audits

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.db.DbManager
import com.alvivio.ui.CameraActivity
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.site_home.SiteHomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.SocketException
import java.net.URL

/** Audits from the checklist home: site, checklist, answers with a photo, submit, score, report. */
@RunWith(RobolectricTestRunner::class)
class AuditTest {

    /**
     * A getter, so each use calls state() again.
     */
    private val state get() = TestApp.server.state()

    @Before
    fun setUp() {
        // Touched only for its effect, before the cache is cleared and before any test logs in.
        TestApp.server
        // FileProvider keeps its roots in a static cache, while each test gets a new files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        TestApp.settle()
        TestApp.setOnline(true)
        ServerReplies.restore()
    }

    /**
     * Only the latest dialog is checked; none, or any other dialog, counts as no progress.
     */
    private fun progressShowing() = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.loading_text) != null } == true

    /** The system recreates the activity, as on turning the device: the same controller brings up the new one. */
    private fun recreate(home: HomeActivity): HomeActivity {
        // The shadow keeps the controller that built the activity in a private field. Reflection
        // reaches it so that recreate() acts on the running activity.
        @Suppress("UNCHECKED_CAST")
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(home)) as ActivityController<HomeActivity>
        controller.recreate()
        TestApp.waitUntil { true }
        // The old instance is gone after recreate, so callers must switch to the returned
        // activity.
        return controller.get()
    }

    private fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * requireView throws if the shown fragment has no view yet, so callers first wait for the
     * fragment they expect.
     */
    private fun <T : View> view(home: HomeActivity, id: Int): T = shown(home)!!.requireView().findViewById(id)

    /** Logs in, opens the checklist tab and its Audits card. */
    private fun openAudits(online: Boolean = true): HomeActivity {
        val home = TestApp.logIn()
        // The network state is set only after logIn, so login itself runs before any cut.
        TestApp.setOnline(online)
        home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId = R.id.menu_checklist
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        view<View>(home, R.id.cv_audits).performClick()
        // Waits both for the screen and for the site field's adapter, which pickSite filters.
        TestApp.waitUntil { shown(home) is AuditSiteSelectionFragment && view<AutoCompleteTextView>(home, R.id.sitecode_selection_tv).adapter != null }
        return home
    }

    /** Types [code] into the site code field and picks the first match, as the drop-down would, then Go. */
    private fun pickSite(home: HomeActivity, code: String) {
        val field = view<AutoCompleteTextView>(home, R.id.sitecode_selection_tv)
        field.setText(code)
        // Typing filters the adapter, and the wait requires exactly one match.
        TestApp.waitUntil { field.adapter.count == 1 }
        // The drop-down is bypassed: the listener is called directly with position 0 and null
        // views, as picking that one match would.
        field.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(code, view<TextView>(home, R.id.sitecode_selection_tv).text.toString())
        // The name field is filled from the pick and is checked here only by its ending.
        assertTrue(view<TextView>(home, R.id.site_name_tv).text.endsWith("Yard"))
        view<View>(home, R.id.btn_go).performClick()
        TestApp.waitUntil { shown(home) is AuditChecklistSelectionFragment }
    }

    /** Opens the checklist named [name] from the site's list and starts it. */
    private fun startChecklist(home: HomeActivity, name: String): AuditChecklistFragment {
        val list = view<RecyclerView>(home, R.id.checklist_recyclerview)
        TestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Every row must have a bound holder or !! fails, and first throws if no row has the name.
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tx_lmcheck_name).text == name }
        row.performClick()
        TestApp.waitUntil { shown(home) is AuditcheckListStartFragment }
        view<View>(home, R.id.bt_start).performClick()
        TestApp.waitUntil { shown(home) is AuditChecklistFragment }
        return shown(home) as AuditChecklistFragment
    }

    private fun page(checklist: AuditChecklistFragment, qNo: Int): View {
        lateinit var page: AuditQuestionFragment
        TestApp.waitUntil {
            // Pages are child fragments of the checklist. The wait takes the one for qNo that
            // already has a view.
            checklist.childFragmentManager.fragments.filterIsInstance<AuditQuestionFragment>()
                .firstOrNull { it.qNo == qNo && it.view != null }?.also { page = it } != null
        }
        return page.requireView()
    }

    private fun pick(page: View, label: String) {
        lateinit var group: RadioGroup
        // Waits for the radio buttons to be added, then clicks the one whose text is exactly the
        // label; first throws if none is.
        TestApp.waitUntil { page.findViewById<RadioGroup?>(R.id.answer_group)?.also { group = it }?.childCount ?: 0 > 0 }
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == label }.performClick()
    }

    /** Bt_upload -> CameraActivity -> the system camera, which writes a small JPEG where asked. */
    private fun takePhoto(home: HomeActivity, page: View) {
        // Granted before the tap, so the camera flow finds these permissions already held.
        shadowOf(TestApp.context as Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(R.id.bt_upload).performClick()
        // bt_upload starts CameraActivity for a result on home, and the test builds that activity
        // from the same intent.
        val request = shadowOf(home).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture intent names an output Uri. In place of the system camera, the test writes
        // an 8x8 JPEG at quality 80 there.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        home.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        // RESULT_OK with no data is what the capture returns. CameraActivity must finish, and its
        // own result is forwarded to home by hand.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertTrue(camera.isFinishing)
        shadowOf(home).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        TestApp.waitUntil { true }
    }

    /** Answers Housekeeping Audit (Good / Excellent with a photo / No / a remark), then Submit and, if [confirm], Confirm. */
    private fun answerHousekeeping(home: HomeActivity, checklist: AuditChecklistFragment, online: Boolean, confirm: Boolean = true) {
        // Taken from the fragment's data, so the answers saved on each page can be checked in the
        // same list; index 1 is question 2.
        val questions = checklist.data!!.question_data!!
        var p = page(checklist, 1)
        pick(p, "Good")
        p.findViewById<View>(R.id.bt_save).performClick()
        p.findViewById<View>(R.id.bt_next).performClick()
        p = page(checklist, 2)
        pick(p, "Excellent")
        takePhoto(home, p)
        TestApp.waitUntil { questions[1].capture_image.isNotEmpty() }
        // The same as isUploaded == online: online the photo is uploaded at capture, offline it
        // waits.
        assertEquals(!online, !questions[1].isUploaded)
        p.findViewById<View>(R.id.bt_save).performClick()
        p.findViewById<View>(R.id.bt_next).performClick()
        p = page(checklist, 3)
        pick(p, "No")
        p.findViewById<View>(R.id.bt_save).performClick()
        p.findViewById<View>(R.id.bt_next).performClick()
        p = page(checklist, 4)
        p.findViewById<AppCompatEditText>(R.id.et_answer).setText("All fine")
        p.findViewById<View>(R.id.bt_save).performClick()
        // Submit on the last page leads to a summary of the four answers, and without confirm the
        // helper stops there.
        p.findViewById<View>(R.id.bt_submit).performClick()
        TestApp.waitUntil { shown(home) is AuditChecklistSummaryFragment }
        assertEquals(4, view<RecyclerView>(home, R.id.section_recycler).adapter!!.itemCount)
        if (confirm) view<View>(home, R.id.btn_confirm).performClick()
    }

    /** Answers Security Audit (Yes / Some / Yes), then Submit, up to its summary. */
    private fun answerSecurity(home: HomeActivity) {
        val checklist = startChecklist(home, "Security Audit")
        // withIndex counts 0 to 2, so pages 1 to 3 are answered and the third uses Submit instead
        // of Next.
        for ((qNo, label) in listOf("Yes", "Some", "Yes").withIndex()) {
            val p = page(checklist, qNo + 1)
            pick(p, label)
            p.findViewById<View>(R.id.bt_save).performClick()
            p.findViewById<View>(if (qNo == 2) R.id.bt_submit else R.id.bt_next).performClick()
        }
        TestApp.waitUntil { shown(home) is AuditChecklistSummaryFragment }
    }

    /** Logs in, online or not, and answers NY01's Security Audit up to its summary. */
    private fun securitySummary(online: Boolean = true): HomeActivity {
        val home = openAudits(online)
        pickSite(home, "NY01")
        answerSecurity(home)
        return home
    }

    /**
     * Each row of these lists is a single TextView, and each position is bound before it is read.
     */
    private fun texts(rv: RecyclerView): List<String> = (0 until rv.adapter!!.itemCount).map {
        TestApp.waitUntil { rv.findViewHolderForAdapterPosition(it) != null }
        (rv.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
    }

    @Test
    fun auditASiteWithAPhotoSubmitAndSeeTheServersScore() {
        val home = openAudits()
        pickSite(home, "NY01")
        val checklist = startChecklist(home, "Housekeeping Audit")
        answerHousekeeping(home, checklist, online = true)

        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        // The total adds the section rows: Cleanliness 21.0 of 25 plus Safety 0.0 of 5 gives
        // 21.0/30.0.
        assertEquals("21.0/30.0", view<TextView>(home, R.id.tv_all_score).text.toString())
        assertEquals(listOf("Cleanliness", "21.0/25", "Safety", "0.0/5"), texts(view(home, R.id.audit_recyclerview)))
        assertEquals(4, view<RecyclerView>(home, R.id.individual_audit_recyclerview).adapter!!.itemCount)
        val audit = state.audits().last()
        // The server's record holds site 1, checklist 3, and the same 21.0 of 30.0.
        assertEquals(listOf(1, 3, 21.0, 30.0), listOf(audit.siteId, audit.checklistId, audit.score, audit.outOf))
        // The photo's row loads it from the score screen's capture-images address.
        val image = audit.answers[1].asJsonObject["capture_image"].asString
        // QRCODEIMAGEPATH plus the stored name must return the exact bytes the server keeps for
        // that file.
        val photo = URL((shown(home) as AuditScoreFragment).QRCODEIMAGEPATH + image).readBytes()
        assertArrayEquals(state.files()[image]!!.bytes, photo)

        // Back stays on the score screen; Close returns to the checklist home.
        home.onBackPressed()
        TestApp.waitUntil { true }
        assertTrue(shown(home) is AuditScoreFragment)
        view<View>(home, R.id.bt_close).performClick()
        TestApp.waitUntil { shown(home) is QrHomeFragment }
    }

    @Test
    fun offlineTheAuditWaitsInTheDbUntilTheChecklistHomeSyncSendsIt() {
        val home = openAudits(online = false)
        val before = state.audits().size
        pickSite(home, "NY01")
        answerHousekeeping(home, startChecklist(home, "Housekeeping Audit"), online = false)
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        assertTrue(ShadowToast.showedToast("Saved Audit Checklist Offline Successfully."))
        // One unsynced audit with syncStatus 0 sits in the db, the download button is absent
        // offline, and the server count is unchanged.
        assertEquals(listOf(0), DbManager(home).getAllUnSyncedAuditChecklist().map { it.syncStatus })
        assertNull(shown(home)!!.requireView().findViewById<View>(R.id.btn_download_pdf))
        assertEquals(before, state.audits().size)

        TestApp.setOnline(true)
        view<View>(home, R.id.bt_close).performClick()
        TestApp.waitUntil { shown(home) is QrHomeFragment }
        // Once online, the checklist home's sync button sends the stored audit along with its
        // photo.
        view<View>(home, R.id.sync_button).performClick()
        TestApp.waitUntil { state.audits().size == before + 1 }
        val audit = state.audits().last()
        assertEquals(21.0, audit.score, 0.0)
        assertTrue(state.files().containsKey(audit.answers[1].asJsonObject["capture_image"].asString))
    }

    @Test
    fun theReportDownloadHandsDownloadManagerTheReportsAddress() {
        val home = securitySummary()
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        val audit = state.audits().last()

        TestApp.setOnline(false)
        // Offline, the download tap only toasts; once online, exactly one request must reach
        // DownloadManager.
        view<View>(home, R.id.btn_download_pdf).performClick()
        assertEquals("No Internet!!", ShadowToast.getTextOfLatestToast())
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_download_pdf).performClick()
        val manager = shadowOf(home.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        TestApp.waitUntil { manager.requestCount == 1 }
        // The test does not know the request id, so ids 0 to 9 are probed and exactly one must
        // exist.
        val request = shadowOf((0L..9L).mapNotNull { manager.getRequest(it) }.single())
        // The address joins the alvivio.server system property, the files path, and the report
        // file name from the server's record.
        assertEquals(System.getProperty("alvivio.server") + "/public/index.php/api/files/" + audit.reportFile, request.uri.toString())
        assertTrue(request.destination.toString().endsWith("/audit_report_question_and_answer.pdf"))
    }

    private fun dialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun goNeedsASiteAndAQuestionNeedsItsAnswerPhotoAndSaveBeforeNext() {
        val home = openAudits()
        // Go without a site only toasts and stays on site selection.
        view<View>(home, R.id.btn_go).performClick()
        assertEquals(home.getString(R.string.please_select_site), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(home) is AuditSiteSelectionFragment)
        pickSite(home, "NY01")
        val checklist = startChecklist(home, "Housekeeping Audit")
        val questions = checklist.data!!.question_data!!

        var p = page(checklist, 1)
        // Save with no answer shows both a dialog and the inline error.
        p.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("*Please select answer", dialogText())
        assertEquals("*Please select answer", p.findViewById<TextView>(R.id.tvError).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        pick(p, "Good")
        // Next after picking but before saving is refused with the inline error, and saving then
        // hides it.
        p.findViewById<View>(R.id.bt_next).performClick()
        assertEquals("*Please click save button", p.findViewById<TextView>(R.id.tvError).text.toString())
        p.findViewById<View>(R.id.bt_save).performClick()
        assertEquals(View.GONE, p.findViewById<View>(R.id.tvError).visibility)
        p.findViewById<View>(R.id.bt_next).performClick()

        // The photo question keeps its answer unsaved until a photo is taken.
        p = page(checklist, 2)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.bt_upload).visibility)
        pick(p, "Excellent")
        // On the photo question, Save without a photo is refused and the answer stays empty, so
        // Next is refused as well.
        p.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("Capture a image and save!", dialogText())
        assertEquals("", questions[1].answer)
        ShadowDialog.getLatestDialog().dismiss()
        p.findViewById<View>(R.id.bt_next).performClick()
        assertEquals("*Please click save button", p.findViewById<TextView>(R.id.tvError).text.toString())
        takePhoto(home, p)
        TestApp.waitUntil { questions[1].capture_image.isNotEmpty() }
        // After the photo, Save stores Excellent with its score of 5.
        p.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("Excellent", questions[1].answer)
        assertEquals("5", questions[1].score)
    }

    @Test
    fun anAuditStartedOfflineAndSubmittedOnlineUploadsNoImages() {
        val home = securitySummary(online = false)
        val files = state.files().size
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        // Access Control 3.0 of 4 plus Documentation 3.0 of 3 gives 6.0/7.0.
        assertEquals("6.0/7.0", view<TextView>(home, R.id.tv_all_score).text.toString())
        assertEquals(listOf("Access Control", "3.0/4", "Documentation", "3.0/3"), texts(view(home, R.id.audit_recyclerview)))
        assertEquals(files + 1, state.files().size) // the report only
    }

    @Test
    fun aPhotoUploadThatFailedIsSentAgainOnTheNextConfirm() {
        val home = openAudits(online = false)
        pickSite(home, "NY01")
        answerHousekeeping(home, startChecklist(home, "Housekeeping Audit"), online = false, confirm = false)
        TestApp.setOnline(true)
        val before = state.audits().size
        // The photo upload fails as on a dropped connection, while the device stays online.
        ServerReplies.answer("capture_image/upload" to { throw SocketException("Connection reset") })
        view<View>(home, R.id.btn_confirm).performClick()
        // When the progress closes the summary is still shown, so Confirm can be pressed again.
        TestApp.waitUntil { !progressShowing() }
        assertTrue(shown(home) is AuditChecklistSummaryFragment)

        ServerReplies.restore()
        // With the reply restored, the second Confirm uploads the photo and the audit, and the
        // score matches the online run.
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        assertEquals("21.0/30.0", view<TextView>(home, R.id.tv_all_score).text.toString())
        assertEquals(before + 1, state.audits().size)
        assertTrue(state.files().containsKey(state.audits().last().answers[1].asJsonObject["capture_image"].asString))
    }

    @Test
    fun aPhotoGoneFromTheGalleryBeforeConfirmIsReportedAndNothingIsSent() {
        val home = openAudits(online = false)
        pickSite(home, "NY01")
        val checklist = startChecklist(home, "Housekeeping Audit")
        answerHousekeeping(home, checklist, online = false, confirm = false)
        // image_path holds a content Uri string, and deleting through the resolver removes the
        // photo before Confirm.
        val photo = Uri.parse(checklist.data!!.question_data!![1].image_path)
        home.contentResolver.delete(photo, null, null)
        TestApp.setOnline(true)
        val before = state.audits().size
        // Confirm must stop before sending anything: the summary stays, a toast asks for a new
        // photo, and no audit reaches the server.
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { !progressShowing() }
        assertTrue(shown(home) is AuditChecklistSummaryFragment)
        assertEquals("Captured image not found. Please capture it again.", ShadowToast.getTextOfLatestToast())
        assertEquals(before, state.audits().size)
    }

    @Test
    fun anAnswerRowBoundAgainShowsEachAnswerOnce() {
        val home = openAudits()
        pickSite(home, "NY01")
        val checklist = startChecklist(home, "Housekeeping Audit")
        val p = page(checklist, 1)
        val answers = p.findViewById<RecyclerView>(R.id.rv_answers)
        // Waits until the first binding is laid out, so the second setAnswersData below binds the
        // same row again.
        TestApp.waitUntil { !answers.hasPendingAdapterUpdates() && !answers.isLayoutRequested }
        (answers.adapter as AuditAnswerAdapter).setAnswersData(checklist.data!!.question_data!![0].dropdown_values)
        TestApp.waitUntil { !answers.hasPendingAdapterUpdates() && !answers.isLayoutRequested }
        val group = p.findViewById<RadioGroup>(R.id.answer_group)
        // Exactly three buttons, one for each value, after the rows were bound twice.
        assertEquals(listOf("Excellent", "Good", "Poor"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        pick(p, "Good")
        p.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("Good", checklist.data!!.question_data!![0].answer)
    }

    @Test
    fun backToTheChecklistListOfflineAfterAScoreShowsTheListAgain() {
        val home = securitySummary(online = false)
        TestApp.setOnline(true)
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        view<View>(home, R.id.bt_close).performClick()
        TestApp.waitUntil { shown(home) is QrHomeFragment }

        TestApp.setOnline(false)
        // Offline, back pops to the checklist list, which must show its two checklists without the
        // server.
        home.onBackPressed()
        lateinit var selection: AuditChecklistSelectionFragment
        // The manager's fragments are searched instead of shown(), taking the first selection
        // fragment that has a view.
        TestApp.waitUntil { home.supportFragmentManager.fragments.filterIsInstance<AuditChecklistSelectionFragment>().firstOrNull { it.view != null }?.also { selection = it } != null }
        val list = selection.requireView().findViewById<RecyclerView>(R.id.checklist_recyclerview)
        TestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 0 && !progressShowing() }
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun turningTheDeviceOnTheSummaryClosesTheAuditScreensForTheHomeTab() {
        val home = securitySummary()
        // Recreating on the summary brings up the home tab rather than the audit screen.
        val now = recreate(home)
        TestApp.waitUntil { shown(now) is SiteHomeFragment }
        // Once the home tab's own requests have answered, no progress is left showing.
        TestApp.settle()
        assertFalse(progressShowing())
        // No audit screen is left; only the site selection's entry, which needs no values, stays.
        assertEquals(1, now.supportFragmentManager.backStackEntryCount)
        // Matching on the class name catches any fragment from the audits package that the manager
        // still holds.
        assertEquals(listOf<Fragment>(), now.supportFragmentManager.fragments.filter { it.javaClass.name.contains(".audits.") })
    }

    @Test
    fun turningTheDeviceOnTheScoreThenBackShowsTheSiteSelection() {
        val home = securitySummary()
        view<View>(home, R.id.btn_confirm).performClick()
        TestApp.waitUntil { shown(home) is AuditScoreFragment }
        val now = recreate(home)
        TestApp.waitUntil { shown(now) is SiteHomeFragment }
        // Back from the home tab returns to site selection, with no progress left and one back
        // stack entry.
        now.onBackPressed()
        TestApp.waitUntil { shown(now) is AuditSiteSelectionFragment }
        TestApp.settle()
        assertFalse(progressShowing())
        assertEquals(1, now.supportFragmentManager.backStackEntryCount)
    }
}
