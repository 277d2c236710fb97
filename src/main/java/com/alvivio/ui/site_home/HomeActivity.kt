/*
 * Hosts the site-home screen: a bottom navigation bar picks which fragment fills
 * R.id.fragment_container, and every tab switch goes through selectFragment into
 * SilaUtils.pushFragment with no animation. Other screens can swap the container content through
 * changeHomeFragment or replaceContainer, or stack content through addHomeFragment. Back presses
 * pop the fragment back stack while it has entries and ask before quitting once it is empty. The
 * SiteHomeContract.View callbacks all have empty bodies, so results the presenter delivers to this
 * activity change nothing on screen.
 */
package com.alvivio.ui.site_home

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alvivio.R
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.ui.attendance.SiteEmployeesListFragment
import com.alvivio.ui.audits.AuditScoreFragment
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.ui.employee.AddEmployeeFragment
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SilaUtils
import com.alvivio.model.AuditOfflineBaseResponse

class HomeActivity : BaseMvpActivity<SiteHomeContract.View, SiteHomePresenter>(), SiteHomeContract.View {

    /**
     * Becomes true when the launching intent carries a "site_disabled" extra at all; the extra's
     * value is never read.
     */
    var isSiteDisabled=false
    /**
     * Request code passed with the camera permission request in showRationaleDialog.
     */
    private val CAMERA_REQUEST: Int = 11
    /**
     * Keeps the last location dialog so showLocationAlertDialog can see whether one is already on
     * screen.
     */
    var mAlertDialog: AlertDialog? = null

    override var mPresenter: SiteHomePresenter = SiteHomePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Runs before the site_disabled check, so the first tab's fragment is already pushed while
        // isSiteDisabled is still false.
        setUpBottomNavigationView()

        if (intent.hasExtra("site_disabled")) {
            isSiteDisabled = true
        }
    }

    private fun setUpBottomNavigationView() {
        // Item 0 is shown by calling selectFragment directly, because the listener below is
        // attached afterwards and never sees the initial item.
        val item = findViewById<BottomNavigationView>(R.id.design_bottom_sheet).menu.getItem(0)
        selectFragment(item)

        findViewById<BottomNavigationView>(R.id.design_bottom_sheet).setOnNavigationItemSelectedListener { menuItem ->
            selectFragment(menuItem)
            // Returning true lets the bar show the tapped item as selected.
            true
        }
    }

    /**
     * Setting selectedItemId makes the bar call the listener, so the attendance fragment is pushed
     * through selectFragment just as if the tab had been tapped.
     */
    fun changeTab(){
        findViewById<BottomNavigationView>(R.id.design_bottom_sheet).selectedItemId=R.id.menu_attendance
    }
    private fun selectFragment(item: MenuItem) {
        // Each selection builds a new fragment instance; menu ids not listed here do nothing.
        when (item.itemId) {
            R.id.menu_home -> {
                // Action to perform when Home Menu item is selected.
                SilaUtils.pushFragment(
                    this,
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    SiteHomeFragment(),
                    false,
                    AppConstants.ANIMATION_NONE
                )
            }

            R.id.menu_checklist -> {
                // Action to perform when Checklist Menu item is selected.
                SilaUtils.pushFragment(
                    this,
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    QrHomeFragment(),
                    false,
                    AppConstants.ANIMATION_NONE
                )
            }
            R.id.menu_add_emp -> {
                // Action to perform when Add Employee Menu item is selected.
                SilaUtils.pushFragment(
                    this,
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    AddEmployeeFragment(),
                    false,
                    AppConstants.ANIMATION_NONE
                )
            }
            R.id.menu_attendance -> {
                // Action to perform when Attendance Menu item is selected.
                SilaUtils.pushFragment(
                    this,
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    SiteEmployeesListFragment(),
                    false,
                    AppConstants.ANIMATION_NONE
                )
            }
        }
    }


    /**
     * Makes the same call as a tab switch, but with a fragment the caller supplies;
     * replaceContainer below does exactly the same.
     */
    fun changeHomeFragment(fragment: Fragment) {
        SilaUtils.pushFragment(
            this,
            findViewById<FrameLayout>(R.id.fragment_container).id,
            fragment,
            false,
            AppConstants.ANIMATION_NONE
        )
    }

    fun replaceContainer(fragment: Fragment) {
        SilaUtils.pushFragment(
            this,
            findViewById<FrameLayout>(R.id.fragment_container).id,
            fragment,
            false,
            AppConstants.ANIMATION_NONE
        )
    }


    /**
     * Unlike the push helpers, this goes through SilaUtils.addFragment, passes true instead of
     * false and uses the left-to-right animation.
     */
    fun addHomeFragment(fragment: Fragment) {
        SilaUtils.addFragment(
            this,
            findViewById<FrameLayout>(R.id.fragment_container).id,
            fragment,
            true,
            AppConstants.ANIMATION_LEFT_TO_RIGHT
        )
    }

    /**
     * to show dialog when user press back button
     *
     */
    override fun onBackPressed() {
        // Log.i returns an Int, so the let block never yields null; while an AuditScoreFragment
        // fills the container, back only logs and the stack is not popped.
        if (supportFragmentManager.backStackEntryCount > 0) {
            (supportFragmentManager.findFragmentById(R.id.fragment_container) as? AuditScoreFragment)?.let {
                Log.i("BACK PRESSED", "BACK PRESSED")
            } ?: supportFragmentManager.popBackStack()


        } else {
            // Reached only with an empty back stack: OK finishes the activity and Cancel just
            // closes the dialog.
            val alertDialog =
                androidx.appcompat.app.AlertDialog.Builder(this).create()
            alertDialog.setTitle(getString(R.string.app_name).toUpperCase())
            alertDialog.setMessage(getString(R.string.application_quit_message))
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok)
            ) { _, _ ->
                finish()
            }
            alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel)
            ) { dialog, which -> dialog.dismiss() }
            alertDialog.show()
        }
    }

    private fun showRationaleDialog() {
        // Cannot be dismissed without a choice: OK requests CAMERA with code 11, and Cancel
        // finishes the activity.
        AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.button_ok)) {_, _ ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
            }
            .setNegativeButton(getString(R.string.button_cancel)) {_, _ ->
                finish()
            }
            .setCancelable(false)
            .setMessage(getString(R.string.permission_camera_rational))
            .show()
    }

    private fun showLocationAlertDialog(message: String) {
        // If the previous dialog is still showing, the call returns early, so repeated calls never
        // stack a second dialog.
        mAlertDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        mAlertDialog = AlertDialog.Builder(this).create()
        mAlertDialog?.setTitle(getString(R.string.app_name).toUpperCase())
        mAlertDialog?.setMessage(message)
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok)
        ) { dialog, _ ->
            finish()
        }
        // Skips showing while the activity is finishing, because showing a dialog on a finishing
        // activity can fail with a window token error.
        if (!isFinishing && !mAlertDialog!!.isShowing) {
            mAlertDialog!!.show()
        }
    }

    /**
     * None of the View callbacks from here to the end of the class do anything; the presenter's
     * results are discarded on this screen.
     */
    override fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse) {
    }

    override fun showListOfSites(userLoginData: ApiBaseResponse) {
    }


    override fun showSiteDetails(siteAttendanceDetails: SiteAttendanceDetailsBaseResponse) {
    }

    override fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
    }

    override fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse) {

    }

    override fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
    }

    override fun showSavedAssignUsersList(result: AssignUsersList) {

    }

    override fun showSavedOfflineTickets(result: List<Ticket>) {

    }

    override fun showOfflineSites() {

    }

    override fun showOfflineData() {

    }

    override fun showOfflineOnboardingSitesList(body: List<SiteByUser>?) {

    }

    override fun showOfflineOnboardingReleationship(body: List<Releations>?) {
    }

    override fun showOfflineOnboardingBankList() {

    }

    override fun showofflineonBoardingDesignations() {

    }

}
