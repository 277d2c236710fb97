/*
 * Screen that fetches site data for offline use before it opens the home screen. onCreate clears
 * the stored employees and starts the employee load. Each View callback then calls the next
 * presenter method, in a fixed chain: employees, QR checklist, audit checklist, sites by user,
 * assign users, tickets, onboarding sites, designations, bank list, relationships, and finally
 * HomeActivity. Every step reads auth_token from shared preferences. The chain moves forward only
 * from these callbacks, so if a step never calls back, it stops there.
 */
package com.alvivio.download

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import com.alvivio.model.AuditOfflineBaseResponse

class DownloadEmployeesActivity : BaseMvpActivity<DownloadContract.View, DownloadPresenter>(), DownloadContract.View {

    override var mPresenter: DownloadPresenter = DownloadPresenter()

    /**
     * Only shows the no-connection alert; nothing here moves the chain forward.
     */
    override fun showOfflineData() {
        showSingleButtonAlert(R.string.internet_connection_unavailable, "")
    }

    override fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
        // Records that offline data was saved, and when, before the rest of the chain runs.
        SharedPreferenceUtils.writeBoolean(this, "save_data_status", true)
        val dateFormatForServer = SilaUtils.getDateFormatForServer()
        SharedPreferenceUtils.writeString(this, "save_data_date", dateFormatForServer)
        mPresenter.getQrOfflineChecklist(SharedPreferenceUtils.readString(this, "auth_token"))
    }

    override fun showSavedAssignUsersList(result: AssignUsersList) {
        mPresenter.loadSiteTickets(this, SharedPreferenceUtils.readString(this, "auth_token"))
    }

    override fun showSavedOfflineTickets(result: List<Ticket>) {
        // site_id is stored as a string and parsed here; a value that is not numeric throws
        // NumberFormatException.
        mPresenter.saveOfflineOnboardingSitesList(this, SharedPreferenceUtils.readString(this, "auth_token"), SharedPreferenceUtils.readString(this, "site_id").toInt())

    }

    override fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse) {
        mPresenter.getAuditOfflineChecklist(SharedPreferenceUtils.readString(this, "auth_token"))
    }

    override fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
        mPresenter.getSitesByUser()
    }

    override fun showOfflineSiteUser() {
        mPresenter.loadSiteAssignUsers(this, SharedPreferenceUtils.readString(this, "auth_token"))
    }

    override fun showOfflineOnboardingSitesList(body: List<SiteByUser>?) {
        mPresenter.loadOnBoardingEmpDesignations(SharedPreferenceUtils.readString(this, "auth_token"))
    }

    /**
     * The name is all lowercase because it must match the contract method exactly.
     */
    override fun showofflineonBoardingDesignations() {
        mPresenter.saveOfflineOnboardingBankList(SharedPreferenceUtils.readString(this, "auth_token"), 10, 1)
    }

    override fun showOfflineOnboardingBankList() {
        mPresenter.saveOfflineOnboardingReleationship(SharedPreferenceUtils.readString(this, "auth_token"))
    }

    /**
     * Last step: finish() removes this screen, so pressing back from HomeActivity does not come
     * back to the download.
     */
    override fun showOfflineOnboardingReleationship(body: List<Releations>?) {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView and before the first load, so the stored employee rows are
        // cleared before any new download starts.
        DbManager(this).clearEmployeesTable()
        setContentView(R.layout.activity_download_employees)
        findViewById<ProgressBar>(R.id.progress_bar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.SRC_IN)
        // First link in the chain: page 1, isLoadMore false, with the current date and time in
        // server format.
        mPresenter.loadSiteEmployeesList(this, SharedPreferenceUtils.readString(this, "auth_token"), SharedPreferenceUtils.readString(this, "site_id").toInt(), SilaUtils.getDateAndTimeFormatForServer(), 1, false)
    }


}
