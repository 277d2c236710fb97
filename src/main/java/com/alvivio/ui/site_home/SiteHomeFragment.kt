/*
 * Drives a site dashboard screen: it shows attendance counters for the stored site and a date
 * picked on a calendar strip, and lets the user switch site or log out. Each override is a view
 * callback, and most of them only issue the next presenter request. Switching site runs
 * siteSelection, then showSiteSelectionStatus reloads employees, showSaveSiteEmployeesList calls
 * setData, and showSiteDetails fills the counters. A separate offline-sync chain follows ticket,
 * QR checklist, audit checklist, sites, designations, bank list and relationship data. Shared
 * preferences ("auth_token", "site_id", "user_id") carry the session state between these steps.
 */
package com.alvivio.ui.site_home

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.LoginSite
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.Releations
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.calendar.Date
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.util.Locale

import com.alvivio.model.AuditOfflineBaseResponse

class SiteHomeFragment : BaseMvpFragment<SiteHomeContract.View, SiteHomePresenter>(), SiteHomeContract.View,OnItemClickListener {

    override var mPresenter: SiteHomePresenter = SiteHomePresenter()
    /**
     * Set by showOfflineData and setOffline only; showSiteDetails restores the views but leaves
     * this flag as it is.
     */
    private var isOffline:Boolean = false
    /**
     * Built by initCalendarView in onViewCreated; setData and onItemClick index into it, so they
     * must not run before the view is created.
     */
    private var datesList: ArrayList<Date>?=null
    /**
     * Default index into datesList used by setData before any calendar tap, so the list needs at
     * least four entries.
     */
    private var selectedCalendarPosition:Int = 3
    /**
     * Raised only by the site dialog's OK button so that the next showSiteDetails also starts the
     * assign-users and tickets reload, instead of every date change doing it.
     */
    private var isSiteChanged = false

    override fun showOfflineData() {
        // Hides the counters and the site-swap icon, so no site can be switched while only the
        // no-connection message is shown.
        view!!.findViewById<RelativeLayout>(R.id.counters_parent_layout).visibility= View.GONE
        view!!.findViewById<AppCompatTextView>(R.id.no_connection_available).visibility= View.VISIBLE
        isOffline = true
        view!!.findViewById<ImageView>(R.id.swap_site).visibility=View.GONE

    }
    override fun showSavedOfflineTickets(result: List<Ticket>) {
        // Offline-sync step: saved tickets lead to a request for the QR offline checklist.
        mPresenter.getQrOfflineChecklist(SharedPreferenceUtils.readString(activity!!, "auth_token"))

    }

    /**
     * End of the onboarding sync steps; the relationship list is ignored here.
     */
    override fun showOfflineOnboardingReleationship(body:List<Releations>?) {  }

    override fun showOfflineOnboardingBankList() {
        // Bank list done, so the relationship list is requested next.
        mPresenter.saveOfflineOnboardingReleationship(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
    }

    override fun showQrOfflineChecklist(qrOfflineBaseResponse: QrOfflineBaseResponse) {
        // QR checklist done, so the audit checklist is requested next.
        mPresenter.getAuditOfflineChecklist(SharedPreferenceUtils.readString(activity!!, "auth_token"))
    }
    override fun showAuditOfflineChecklist(auditOfflineBaseResponse: AuditOfflineBaseResponse) {
        // Audit checklist done, so sites for the user are requested next.
        mPresenter.getSitesByUser()
    }

    override fun showOfflineSites() {
        // Fails if "site_id" is missing or not an integer string, because of the !! and toInt().
        mPresenter.saveOfflineOnboardingSitesList(requireContext(),SharedPreferenceUtils.readString(requireContext(), "auth_token"),SharedPreferenceUtils.readString(requireContext(), "site_id")!!.toInt())

    }

    override fun showOfflineOnboardingSitesList(body: List<SiteByUser>?) {
        mPresenter.loadOnBoardingEmpDesignations(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
    }

    override fun showofflineonBoardingDesignations() {
        // Passes 10 and 1 as given; their meaning lies in the presenter.
        mPresenter.saveOfflineOnboardingBankList(SharedPreferenceUtils.readString(requireContext(), "auth_token"),10,1)
    }


    override fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse) {
        // Stores the selected site's details, then empties the employee table so that rows from
        // the previous site are not mixed with the list loaded next.
        SilaUtils.saveSiteDetails(activity!!, userLoginSiteResponse.data)
        DbManager(context).clearEmployeesTable()
        mPresenter.loadSiteEmployeesList(activity!!, SharedPreferenceUtils.readString(activity!!, "auth_token"), SharedPreferenceUtils.readString(activity!!, "site_id")!!.toInt(), SilaUtils.getDateAndTimeFormatForServer(),1,false,SharedPreferenceUtils.readString(activity,"user_id")!!.toInt())
    }

    override fun showSaveSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
        // Records that a save succeeded and its server-format date, then refreshes the counters
        // through setData.
        SharedPreferenceUtils.writeBoolean(activity, "save_data_status", true)
        SharedPreferenceUtils.writeString(activity, "save_data_date", SilaUtils.getDateFormatForServer())
        setData()
    }

    override fun showSiteDetails(siteAttendanceDetails: SiteAttendanceDetailsBaseResponse) {
        view!!.findViewById<RelativeLayout>(R.id.counters_parent_layout).visibility= View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.no_connection_available).visibility= View.GONE
        val data = siteAttendanceDetails.data
        // Each count is formatted through SilaUtils.pad before display.
        view!!.findViewById<AppCompatTextView>(R.id.present_emp_count).text = SilaUtils.pad(data.present_count)
        view!!.findViewById<AppCompatTextView>(R.id.absent_emp_count).text = SilaUtils.pad(data.absent_count)
        view!!.findViewById<AppCompatTextView>(R.id.week_off_emp_count).text = SilaUtils.pad(data.weekoff_count)
        view!!.findViewById<AppCompatTextView>(R.id.total_emp_count).text = SilaUtils.pad(data.total_count)
        view!!.findViewById<ImageView>(R.id.swap_site).visibility=View.VISIBLE
        
        // Runs only after a site switch, and the flag is cleared at once so that later date taps
        // reuse the loaded users and tickets.
        if(isSiteChanged){
            mPresenter.loadSiteAssignUsers(context,SharedPreferenceUtils.readString(activity!!, "auth_token"))
            isSiteChanged = false
        }

    }

    override fun showSavedAssignUsersList(result: AssignUsersList) {
        // Assign users saved, so the site tickets are loaded next; that leads into the offline
        // checklist steps.
        mPresenter.loadSiteTickets(context,SharedPreferenceUtils.readString(activity!!, "auth_token"))
    }

    override fun showListOfSites(userLoginData: ApiBaseResponse) {
        val sites = arrayListOf<String>()
        for (data in userLoginData.data.sites) {
            sites.add(data.site_name)
        }
        var selectedSitePosition = 0
        var selectedSite: ArrayList<LoginSite> = arrayListOf()
        // Finds the index of the stored site in the list; with several matches the last one wins,
        // and an empty list never reads "site_id".
        for (site in userLoginData.data.sites.filter{SharedPreferenceUtils.readString(activity, "site_id")!!.toInt() == it.site_id.toInt()}){
            selectedSitePosition = userLoginData.data.sites.indexOf(site)
        }
        val siteNames = sites.toTypedArray()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.select_site_title))
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogLayout = inflater.inflate(R.layout.layout_alert_choice_autocomplete, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.et_search)
        val rg = dialogLayout.findViewById<RadioGroup>(R.id.rg_list)

        for (s in siteNames) {
            val rb = RadioButton(context) // dynamically creating RadioButton and adding to RadioGroup.
            rb.id = View.generateViewId()
            rb.text = s
            rb.textSize = 18f
            rg.addView(rb)
        }
        // Rebuilds the radio list after each edit: a non-empty query keeps names that contain it,
        // ignoring case in the default locale (query "nor" keeps "North Depot"), and an empty
        // query restores every name.
        editText.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                rg.removeAllViews()
                for (item in siteNames) {
                    if(!TextUtils.isEmpty(s)){
                        if(item.lowercase(Locale.getDefault()).contains(s.toString().lowercase(Locale.getDefault()))){
                            val rb = RadioButton(context) // dynamically creating RadioButton and adding to RadioGroup.
                            rb.id = View.generateViewId()
                            rb.text = item
                            rb.textSize = 18f
                            rg.addView(rb)
                        }
                    }else{
                        val rb = RadioButton(context) // dynamically creating RadioButton and adding to RadioGroup.
                        rb.id = View.generateViewId()
                        rb.text = item
                        rb.textSize = 18f
                        rg.addView(rb)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }

        })
        builder.setView(dialogLayout)
        val dialog = builder.create()
        // While the activity marks the site as not yet chosen, back and outside taps cannot
        // dismiss the dialog, so the user must pick a site.
        if ((activity as HomeActivity).isSiteDisabled) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }else {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok))
        {
            dialog, which ->
            try {
                // A checked button selects every site whose name equals its text, and the code
                // below uses the first one, so duplicate names resolve to the earliest site. With
                // nothing checked, the first site in the full list is chosen.
                if(rg.checkedRadioButtonId!=-1) {
                    val id = rg.checkedRadioButtonId
                    val radioButton = rg.findViewById(id) as RadioButton
                    selectedSitePosition = rg.indexOfChild(radioButton)
                    selectedSite = userLoginData.data.sites.filter { it.site_name == radioButton.text }.toCollection(ArrayList())
                }else{
                    selectedSite.add(userLoginData.data.sites.get(0))
                }
            } catch (ex: java.lang.Exception) {
                // Any exception here only gets printed, and selectedSite keeps whatever it held
                // before.
                print(ex)
            }
            // With no sites, or a checked name that matches none, there is nothing to select.
            if (selectedSite.isEmpty()) return@setButton

            (activity as HomeActivity).isSiteDisabled = false
            isSiteChanged = true
            // The request is sent before the new site_code, site_id and site_name are written to
            // preferences; all three come from the same selected site.
            mPresenter.siteSelection(SharedPreferenceUtils.readString(activity!!, "auth_token"),selectedSite.get(0).site_id.toInt(),SharedPreferenceUtils.readString(activity!!,"user_id")!!.toInt() )
            SharedPreferenceUtils.writeString(context, "site_code",selectedSite.get(0).site_code )
            SharedPreferenceUtils.writeString(context, "site_id",selectedSite.get(0).site_id )
            SharedPreferenceUtils.writeString(context, "site_name",selectedSite.get(0).site_name )

        }
        dialog.show()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_site_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this as the listener sends calendar taps to onItemClick; datesList is filled
        // here before setData can read it.
        datesList = initCalendarView(view.findViewById<RecyclerView>(R.id.calendar_recycler_view),this)
        view.findViewById<AppCompatTextView>(R.id.current_date).text = SilaUtils.getDisplayDate()
        view.findViewById<AppCompatTextView>(R.id.calendar_selcted_month).text = SilaUtils.getCurrentMonth()

        view.findViewById<ImageView>(R.id.logout).setOnClickListener {
            // Logout is offered only with a connection; offline, a toast explains why.
            if (!SilaUtils.isInternetConnectionAvailable(context))
                showToast(getString(R.string.offline_logout_message))
            else logout()
        }

        view.findViewById<ImageView>(R.id.swap_site).setOnClickListener {
            // While a sync is flagged as running, site switching is refused so that the site
            // preferences do not change under it.
            if(SharedPreferenceUtils.readBoolean(activity,"syncing_process")){
                showToast("Syncing is in process. Please wait.")
            }else{
                mPresenter.getSitesForUser(SharedPreferenceUtils.readString(activity, "user_id"), SharedPreferenceUtils.readString(activity, "auth_token"))
            }

        }

        // A site still to be chosen opens the site list first; otherwise the counters load for the
        // stored site and default date.
        if ((activity as HomeActivity).isSiteDisabled)
            mPresenter.getSitesForUser(SharedPreferenceUtils.readString(activity, "user_id"), SharedPreferenceUtils.readString(activity, "auth_token"))
        else
            setData()
    }

    private fun setData() {
        view!!.findViewById<AppCompatTextView>(R.id.site_name).text = SharedPreferenceUtils.readString(activity, "site_name")
        // The date is sent as year, month number and day of month joined by hyphens, with no
        // padding added here.
        val date = datesList!![selectedCalendarPosition]
        // Without a stored "user_id" the session is treated as gone and the login screen opens
        // instead.
        if (SharedPreferenceUtils.isContains(activity,"user_id"))
            mPresenter.getSiteDetails(
                    SharedPreferenceUtils.readString(activity, "site_id")!!.toInt(),
                    SharedPreferenceUtils.readString(activity, "auth_token"),
                    date.year.toString() + "-" + date.numOfMonth + "-" + date.dayOfMonth,
                    SharedPreferenceUtils.readString(activity,"user_id")!!.toInt()


            )
        else launchLoginActivity()

    }

    private fun logout() {
        // Same sync guard as the site swap; the OK button only launches the login activity, and no
        // preferences are cleared here.
        if(SharedPreferenceUtils.readBoolean(activity,"syncing_process")){
            showToast("Syncing is in process. Please wait.")
        }else{
            val builder = AlertDialog.Builder(activity!!).create()
            builder.setTitle(getString(R.string.app_name).uppercase(Locale.getDefault()))
            builder.setMessage(getString(R.string.application_logout_message))
                builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok))
                { _, _ ->
                    launchLoginActivity()
                }
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel))
                { _, _ ->
                    builder.dismiss()
                }
            builder.show()
        }
    }

    /**
     * Stores the tapped index so that a later setData uses the same date, then requests that
     * date's counters. Unlike setData, it does not check that "user_id" exists.
     */
    override fun onItemClick(view: View, position: Int) {
        selectedCalendarPosition  = position
        val date = datesList!!.get(position)
        mPresenter.getSiteDetails(
            SharedPreferenceUtils.readString(activity, "site_id")!!.toInt(),
            SharedPreferenceUtils.readString(activity, "auth_token"),
            date.year.toString() + "-" + date.numOfMonth + "-" + date.dayOfMonth,
            SharedPreferenceUtils.readString(activity,"user_id")!!.toInt()

        )
        // The header text is built as month name, " -", day, "-", year.
        this.getView()!!.findViewById<AppCompatTextView>(R.id.current_date).text = date.nameOfMonth +" -"+date.dayOfMonth+"-"+date.year
        this.getView()!!.findViewById<AppCompatTextView>(R.id.calendar_selcted_month).text = date.nameOfMonth
    }

    /**
     * Accessors for the offline flag and the calendar position; setting the position does not
     * reload data until setData or a tap runs.
     */
    fun isOffline(): Boolean {
        return isOffline
    }

    fun setOffline(offline: Boolean) {
        isOffline = offline
    }

    fun getSelectedCalendarPosition(): Int {
        return selectedCalendarPosition
    }

    fun setSelectedCalendarPosition(selectedCalendarPosition: Int) {
        this.selectedCalendarPosition = selectedCalendarPosition
    }
}
