/*
 * Home screen for the QR checklist area. Cards open the QR scanner, the ticket list, audit site
 * selection and the QR checklist list, and a sync button pushes unsynced local data and then
 * reloads offline data. The scanner, ticket and audit cards and the sync button check the shared
 * "syncing_process" flag first, while the QR checklist card checks for a connection instead. A
 * sync starts SyncData for each non-empty unsynced list, clears the checklist tables and begins a
 * chain of presenter loads in which each show callback starts the next request. The camera
 * permission flow runs from launchQrCodeScanner through onRequestPermissionsResult and the two
 * dialogs, and a successful scan opens ChecklistStartFragment.
 */
package com.alvivio.ui.checklist

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.db.NetworkChangeReceiver
import com.alvivio.db.SyncData
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.SilaApplication
import com.alvivio.ui.audits.AuditSiteSelectionFragment
import com.alvivio.ui.qrscanner.QrCodeScannerActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.site_home.SiteHomeContract
import com.alvivio.ui.site_home.SiteHomePresenter
import com.alvivio.ui.ticketlist.TicketListFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import kotlinx.android.synthetic.main.fragment_qr_home.*

import com.alvivio.model.AuditOfflineBaseResponse

/**
 * Serves as the view for SiteHomePresenter, so it implements every SiteHomeContract callback,
 * several with empty bodies, and also listens for connectivity changes from the application.
 */
class QrHomeFragment : BaseMvpFragment<SiteHomeContract.View, SiteHomeContract.Presenter>(), SiteHomeContract.View, NetworkChangeReceiver.ConnectivityReceiverListener {

    override var mPresenter: SiteHomeContract.Presenter = SiteHomePresenter()
    private val CAMERA_REQUEST = 11
    private val QRCODE_REQUEST = 34
    private val LOCATION_REQUEST = 23
    /**
     * Kept so that showAlertDialog can tell whether its last dialog is still on screen.
     */
    var mAlertDialog: AlertDialog? = null
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    private val REQUEST_CHECK_SETTINGS = 1
    /**
     * Ten seconds, so the fastest interval below works out to half of that, 5000 ms.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS:Long = 10000
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS:Long = UPDATE_INTERVAL_IN_MILLISECONDS / 2
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mSettingsClient: SettingsClient? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mLocationCallback: LocationCallback? = null
    private var mCurrentLocation: Location? = null
    private var mSelectedClick:Int = 0  //1->QR, 2->Audit, 3->Ticket

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_qr_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both clients are built from the host activity, and requireActivity throws if the
        // fragment is not attached.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        mSettingsClient = LocationServices.getSettingsClient(requireActivity())
        // Listeners and the card layout use synthetic view properties, so they can only run once
        // the view exists, which is why they are set here and not in onCreateView.
        setListner()
        checkIsAuditEmployee()
        // Registers with the application so that connectivity changes reach
        // onNetworkConnectionChanged.
        SilaApplication.silaApplication.setConnectivityListener(this)
    }

    /**
     * Reads is_employee_audit, which defaults to 0. At 0 the audit card is removed and the QR
     * checklist card is widened to fill its row with a 30 px right margin, and any other value
     * shows the audit card.
     */
    private fun checkIsAuditEmployee() {
        val isEmpAudit = SharedPreferenceUtils.readInteger(requireContext(), "is_employee_audit", 0)
        if(isEmpAudit == 0){
            // The cast only holds while cv_qr_checklist sits inside a LinearLayout, and it throws
            // otherwise.
            val layoutParams = cv_qr_checklist.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.rightMargin = 30
            cv_audits.visibility = View.GONE
        }else{
            cv_audits.visibility = View.VISIBLE
        }
    }

    /**
     * The scanner, ticket and audit cards share one gate: while syncing_process reads true they
     * only show a toast and record nothing.
     */
    private fun setListner() {
        cv_qr_scanner.setOnClickListener {
            if (!SharedPreferenceUtils.readBoolean(context, "syncing_process")) {
                mSelectedClick = 1
                // The camera permission is checked inside launchQrCodeScanner, and the scan comes
                // back to onActivityResult under QRCODE_REQUEST.
                launchQrCodeScanner()
            } else {
                showToast("Sync in progress,Please wait.")
            }
        }
        cv_ticket.setOnClickListener {
            if (!SharedPreferenceUtils.readBoolean(context, "syncing_process")) {
                mSelectedClick = 3
                (requireActivity() as HomeActivity).addHomeFragment(TicketListFragment())
            } else {
                showToast("Sync in progress,Please wait.")
            }
        }

        cv_audits.setOnClickListener {
            if (!SharedPreferenceUtils.readBoolean(context, "syncing_process")) {
                mSelectedClick = 2
                (requireActivity() as HomeActivity).addHomeFragment(AuditSiteSelectionFragment())
            } else {
                showToast("Sync in progress,Please wait")
            }
        }

        cv_qr_checklist.setOnClickListener {
            // Only this card is gated by connectivity rather than by the sync flag, and activity!!
            // throws if the fragment has been detached.
            if (SilaUtils.isInternetConnectionAvailable(activity!!)) {
                (requireActivity() as HomeActivity).addHomeFragment(QRChecklistListFragment())
            }else{
                showToast("No Internet")
            }

        }

        // A sync needs both no flagged sync and a connection. Each unsynced list is read once up
        // front, and each SyncData run is started only for a list that is not empty.
        sync_button.setOnClickListener {
            if (!SharedPreferenceUtils.readBoolean(context, "syncing_process")) {
                if (SilaUtils.isInternetConnectionAvailable(activity!!)) {
                    val siteID = SharedPreferenceUtils.readString(context, "site_id")
                    val allUnSyncedQrChecklist = DbManager(context).getAllUnSyncedQrChecklist()
                    val allUnSyncedAuditChecklist = DbManager(context).getAllUnSyncedAuditChecklist()
                    val allUnSyncedCommentList = DbManager(context).getAllUnSyncedCommentList()
                    val allUnSyncedTicketsList = DbManager(context).getAllUnSyncedTicketsList()
                    val allOfflineTodoViewTicketStatusList = DbManager(context).getAllOfflineTodoViewTicketStatus()

                    // The QR check and the audit check each show their own "Sync Complete" toast
                    // when their list is empty, so with both empty, two toasts queue.
                    if (allUnSyncedQrChecklist.size > 0) {
                        SyncData(context).syncAllUnsubmittedChecklist()
                    } else {
                        Toast.makeText(context, "Sync Complete", Toast.LENGTH_SHORT).show()
                    }
                    if (allUnSyncedAuditChecklist.size > 0) {
                        SyncData(context).syncAllUnsubmittedAuditChecklist()
                    } else {
                        Toast.makeText(context, "Sync Complete", Toast.LENGTH_SHORT).show()
                    }
                    if (allOfflineTodoViewTicketStatusList.size > 0) {
                        SyncData(context).syncAllViewTicketStatusOffline()
                    }
                    if (allUnSyncedCommentList.size > 0) {
                        SyncData(context).syncAllUnSubmitedComments()
                    }
                    if (allUnSyncedTicketsList.size > 0) {
                        SyncData(context).syncAllUnSubmitedTickets()
                    }
                    // This runs whether or not any list had data, clearing the checklist tables
                    // and starting the reload chain.
                    loadOfflineSiteUsers()

                } else {
                    showToast(getString(R.string.internet_connection_unavailable))
                }
            } else {
                showMessage("Sync in progress,Please wait")
            }
        }
    }

    /**
     * Clears the local checklist tables, then asks the presenter for the site's assigned users,
     * which is the first link of the reload chain. The auth_token is read through activity!!, so
     * the fragment must still be attached.
     */
    private fun loadOfflineSiteUsers() {
        DbManager(requireContext()).clearChecklistTables()
        mPresenter.loadSiteAssignUsers(context, SharedPreferenceUtils.readString(activity!!, "auth_token"))
    }

    override fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
    }

    override fun showListOfSites(userLoginData: ApiBaseResponse) {}

    override fun showSiteDetails(siteAttendanceDetails: SiteAttendanceDetailsBaseResponse) {
    }

    override fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse) {}

    override fun showOfflineData() {}

    /**
     * From here to showOfflineOnboardingBankList, each show method starts exactly one next
     * request, in this order: users, tickets, QR checklist, audit checklist, sites, onboarding
     * sites, designations, banks, relationships.
     */
    override fun showSavedAssignUsersList(result: AssignUsersList) {
        mPresenter.loadSiteTickets(context,
                SharedPreferenceUtils.readString(activity!!,
                        "auth_token"))
    }

    /**
     * Once tickets are saved, the QR offline checklist is requested next.
     */
    override fun showSavedOfflineTickets(result: List<Ticket>) {
        mPresenter.getQrOfflineChecklist(SharedPreferenceUtils.readString(activity!!, "auth_token"))
    }

     /**
      * Once the QR checklist is done, the audit checklist follows, and then the sites.
      */
     override fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse) {
        mPresenter.getAuditOfflineChecklist(SharedPreferenceUtils.readString(activity!!, "auth_token"))
    }

    /**
     * Unlike the other steps, this call is given no context or token.
     */
    override fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
        mPresenter.getSitesByUser()
    }

    /**
     * The site_id string goes through toInt, which throws NumberFormatException if it is empty or
     * not a whole number, so a numeric site_id must already be stored when the chain reaches this
     * step.
     */
    override fun showOfflineSites() {
        mPresenter.saveOfflineOnboardingSitesList(requireContext(), SharedPreferenceUtils.readString(requireContext(), "auth_token"), SharedPreferenceUtils.readString(requireContext(), "site_id").toInt())
    }

    override fun showOfflineOnboardingSitesList(body: List<SiteByUser>?) {
        mPresenter.loadOnBoardingEmpDesignations(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
    }

    override fun showofflineonBoardingDesignations() {
        mPresenter.saveOfflineOnboardingBankList(SharedPreferenceUtils.readString(requireContext(), "auth_token"),10,1)
    }

    override fun showOfflineOnboardingBankList() {
        mPresenter.saveOfflineOnboardingReleationship(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
    }

    /**
     * This is the last link: no further request is started here, so the chain ends.
     */
    override fun showOfflineOnboardingReleationship(body: List<Releations>?) {
    }

    /**
     * Opens the scanner at once when CAMERA is granted. Otherwise it shows the rationale dialog if
     * the system says one is due, or requests the permission directly, and the answer arrives in
     * onRequestPermissionsResult under CAMERA_REQUEST.
     */
    private fun launchQrCodeScanner() {
        val permission = Manifest.permission.CAMERA
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(requireContext(), QrCodeScannerActivity::class.java), QRCODE_REQUEST)
        } else {
            // Do not have permissions, request them now
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                            permission)) {
                showRationaleDialog()
            } else {
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: OK asks for the camera again, and
     * Cancel finishes the whole host activity, not just this fragment.
     */
    private fun showRationaleDialog() {
        AlertDialog.Builder(requireContext())
                .setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                    requestPermissions(
                            arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
                }
                .setNegativeButton(getString(R.string.button_cancel)) { _, _ -> requireActivity().finish() }
                .setCancelable(false)
                .setMessage(getString(R.string.permission_camera_rational))
                .show()
    }

    /**
     * An empty grantResults, as from an interrupted request, counts as a denial. A denial with no
     * rationale due means the system will not ask again, so only an explanation is shown, while a
     * denial with a rationale due loops back to the rationale dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CAMERA_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(requireContext(), QrCodeScannerActivity::class.java), QRCODE_REQUEST)
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(), Manifest.permission.CAMERA)) {
                    showAlertDialog(getString(R.string.permission_denied_explanation))
                } else {
                    showRationaleDialog()
                }
            }
        }
    }

    /**
     * Shows at most one message dialog at a time. If the previous one is still showing, the new
     * message is dropped, and the OK button only dismisses the dialog.
     */
    private fun showAlertDialog(message: String) {
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            return
        }
        mAlertDialog = AlertDialog.Builder(requireContext()).create()
        if (mAlertDialog != null) {
            mAlertDialog?.setTitle(getString(R.string.app_name).toUpperCase())
        }
        mAlertDialog?.setMessage(message)
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok)) { _, _ -> mAlertDialog!!.dismiss() }
        // When the activity is finishing, the dialog is created but never shown.
        if (!requireActivity().isFinishing && !mAlertDialog?.isShowing!!) {
            mAlertDialog?.show()
        }
    }

    /**
     * Only a RESULT_OK scan with a non-null "qr_data" string opens ChecklistStartFragment with
     * that text. Cancelled scans and other request codes do nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            QRCODE_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                        val contents = data?.getStringExtra("qr_data")
                        if (contents != null) {
                            (requireActivity() as HomeActivity).addHomeFragment(ChecklistStartFragment(contents))
                        }
                }
            }
        }
    }

    /**
     * The null check skips the update when the synthetic lookup finds no view, as happens when the
     * fragment's view is gone.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (tv_offline_banner != null) {
            if (isConnected) {
                // Going online sets syncing_process to true, and while it stays true the scanner,
                // ticket, audit and sync taps only toast. This method never sets the flag back to
                // false.
                SharedPreferenceUtils.writeBoolean(context, "syncing_process", true)
                tv_offline_banner.visibility = View.VISIBLE
            } else {
                tv_offline_banner.visibility = View.GONE
            }
        }
    }
}
