/*
 * Lets the user choose an audit site by code or by name, then opens checklist selection for it.
 * Once the view exists, it wires the Go button and asks the presenter for the user's sites. The
 * presenter answers through showSiteByUser, which installs two autocomplete adapters over the one
 * list. A pick in either field fills both fields and records the site and its code, which Go
 * requires before it moves on.
 */
package com.alvivio.ui.audits

import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.example.actv.SiteSelectionAutoCompleteAdapter
import com.example.actv.SiteSelectionNameAutoCompleteAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.alvivio.R
import com.alvivio.model.SiteByUser
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.utils.SharedPreferenceUtils
import kotlinx.android.synthetic.main.fragment_audit_site_selection.*

class AuditSiteSelectionFragment : BaseMvpFragment<AuditSiteContract.View, AuditSiteContract.Presenter>(),
    AuditSiteContract.View, AdapterView.OnItemClickListener {
    override var mPresenter: AuditSiteContract.Presenter = AuditSitePresenter()
    private var totalSites: Int = 0
    // Set by a click in either field; the Go button reads its id with !!, so it must be set
    // whenever a site code is.
    private var mSelectedSiteByUser: SiteByUser? = null
    private var isLoadMore: Boolean = false
    private var currentPage: Int = 1
    private lateinit var mAdapter: SiteSelectionAutoCompleteAdapter
    // Site code of the current pick; an empty string means nothing is selected, and Go then shows
    // a prompt instead of moving on.
    private var mSelectedSiteCode: String = ""
    private val CAMERA_REQUEST = 11
    private val QRCODE_REQUEST = 34
    private val LOCATION_REQUEST = 23
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    // Kept so showAlertDialog can tell whether a dialog is already on screen.
    var mAlertDialog: AlertDialog? = null
    private var isOffline = false
    private var mSelectedClick: Int = 0
    private val REQUEST_CHECK_SETTINGS = 1
    private val UPDATE_INTERVAL_IN_MILLISECONDS = 10000L
    // Half the regular 10000 ms interval, so 5000 ms.
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 10000L / 2
    private var mLocationRequest: LocationRequest? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var mLocationCallback: LocationCallback? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mCurrentLocation: Location? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audit_site_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListner()
        getUserSites(true)
    }

    private fun setListner() {
        btn_go.setOnClickListener { _ ->
            if (!TextUtils.isEmpty(mSelectedSiteCode)) {
                // The name passed on is whatever text the name field holds, while the id comes
                // from the selected site object.
                parentActivity.addHomeFragment(
                    AuditChecklistSelectionFragment(
                        mSelectedSiteCode,
                        site_name_tv.text.toString(),
                        mSelectedSiteByUser!!.id!!,
                    )
                )
            } else {
                showToast(getString(R.string.please_select_site))
            }
        }
    }

    override fun showSiteByUser(siteByUserResponse: List<SiteByUser>?) {
        // A null list, which is sent when no location is assigned to the user, leaves the existing
        // adapters untouched.
        if (siteByUserResponse != null) {
            setupAdapter(siteByUserResponse)
        }
    }

    private fun setupAdapter(searchArrayList: List<SiteByUser>) {
        // Both fields get adapters over the same list; clicks in the code field are handled by
        // this fragment's onItemClick.
        mAdapter = SiteSelectionAutoCompleteAdapter(searchArrayList, requireContext())
        sitecode_selection_tv.setAdapter(mAdapter)
        sitecode_selection_tv.onItemClickListener = this
        val mAdaptername = SiteSelectionNameAutoCompleteAdapter(searchArrayList,  requireContext())
        site_name_tv.setAdapter(mAdaptername)
        site_name_tv.setOnItemClickListener { _, _, position, _ ->
            val arrayList = mAdaptername.list
            val site =  if ((arrayList != null)) arrayList[position] else null
            mSelectedSiteCode = site?.site_code.toString()
            mSelectedSiteByUser = site
            sitecode_selection_tv.setText(site?.site_code.toString())
            site_name_tv.setText(site?.site_name.toString())
        }
    }

    private fun getUserSites(doShowProgress: Boolean) {
        // The token and user id must already be in shared preferences, and user_id must parse as
        // an Int, or this throws; ten sites are requested for currentPage.
        mPresenter.getSitesByUser(
            SharedPreferenceUtils.readString(activity as Context, "auth_token")!!, currentPage,
            SharedPreferenceUtils.readString(activity as Context, "user_id")!!.toInt(),
            10, doShowProgress
        )
    }

    // Mirrors the name-field listener, so a pick in either field fills both fields and sets the
    // same selection state.
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val arrayList = mAdapter.list
        val site = if ((arrayList != null)) arrayList[position] else null
        mSelectedSiteByUser = site
        site_name_tv.setText(site?.site_name.toString())
        sitecode_selection_tv.setText(site?.site_code.toString())
        mSelectedSiteCode = site?.site_code.toString()
    }

    override fun showOfflineData() {

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Shows Alert dialog with given message
     * @param message Message for Alert Dialog
     */
    private fun showAlertDialog(message: String) {
        // Returns early while a dialog is showing, so repeated calls never stack dialogs.
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            return
        }
        mAlertDialog = AlertDialog.Builder(requireContext()).create()
        mAlertDialog?.setTitle(getString(R.string.app_name).toUpperCase())
        mAlertDialog?.setMessage(message)
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok)) { _, _ -> mAlertDialog!!.dismiss() }
        // Skips showing while the activity is finishing, since the dialog's window would be going
        // away.
        if (!requireActivity().isFinishing && !mAlertDialog?.isShowing!!) {
            mAlertDialog?.show()
        }
    }
}
