/*
 * Gives ordinary fragments the same presenter-facing view contract as the dialog fragment base:
 * toasts, a blocking progress dialog with optional text, alerts, auth token storage and redirects
 * to login or home. It adds a calendar strip builder for a RecyclerView and a general alert whose
 * button choice is passed back as BaseMvpActivity.OK or CANCEL. The presenter is attached in
 * onViewCreated and detached in both onDestroyView and onDestroy. The alertDialog field remembers
 * the last alert, so a new one is not stacked over a visible one and it can be cancelled when the
 * view is torn down.
 */
package com.alvivio.mvp

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.calendar.CalendarAdapter
import com.alvivio.ui.calendar.CalendarBaseClass
import com.alvivio.ui.calendar.Date
import com.alvivio.ui.calendar.LinearLayoutPageManager
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import java.util.Locale

/**
 * It is a basic fragment class.
 */
abstract class BaseMvpFragment <V : BaseMvpView, T : BaseMvpPresenter<in V>> : Fragment(), BaseMvpView{

    /**
     * Holds the last alert shown by alertDialog or showPlaystoreUpdateAlert. While it is showing,
     * both methods skip creating another.
     */
    var alertDialog : AlertDialog? = null

    protected abstract var mPresenter: T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses must implement V, because this cast is unchecked. The matching detachView
        // runs in onDestroyView, so answers that come after the view is gone reach no view.
        mPresenter.attachView(this as V)
    }

    /**
     * Progress dialog from the latest showProgress call; dismissProgress reaches only this one.
     */
    private var mDialog: Dialog? = null

    /**
     * Returns the host activity, so it throws a NullPointerException while the fragment is
     * detached.
     */
    override fun getContext(): Context { return activity!!}

    override fun showError(error: String?) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    override fun showError(stringResId: Int) {
        Toast.makeText(activity, stringResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(srtResId: Int) {
        Toast.makeText(activity, srtResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
     override fun saveAuthToken(authToken: String) {
         // Writes and logs only when the stored token differs from the new one.
         if (SharedPreferenceUtils.readString(activity, "auth_token") != authToken){
             SilaUtils.logMessage("refresh token")
             SharedPreferenceUtils.writeString(activity,
                 "auth_token",authToken)
        }
    }

    fun showToast(message : String){
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
     override fun launchLoginActivity() {
        // While syncing_process is set, the session is kept and a toast is shown. Otherwise
        // preferences and the employees table are cleared and login opens in a fresh task.
        if(SharedPreferenceUtils.readBoolean(activity, "syncing_process")){
            showToast("Auth token has expired. But syncing is in process. Please wait")
        }else{
            SharedPreferenceUtils.clear(activity)
            DbManager(activity!!).clearEmployeesTable()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun displaySiteSelectionDialog() {
        val intent =  Intent(activity, HomeActivity::class.java)
            intent.putExtra("site_disabled", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
    }

    override  fun showProgress(message: String) {
        // A dialog still showing from an earlier call is closed first, as dismissProgress only
        // reaches the latest one.
        mDialog?.dismiss()
        mDialog = Dialog(activity!!)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.custom_progress_bar)
        val window = mDialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // An empty message leaves loading_text as the layout defines it; otherwise the text is
        // replaced, e.g. showProgress("Saving") shows Saving.
        if (message.isNotEmpty()) {
            mDialog!!.findViewById<TextView>(R.id.loading_text).text = message
        }
        mDialog!!.setCancelable(false)
        mDialog!!.setCanceledOnTouchOutside(false)
        mDialog!!.show()
    }

    override fun showSingleButtonAlert(srtResId: Int, message: String) {
        val dialog = AlertDialog.Builder(activity!!).create()
        dialog.setTitle("SILA")
        // An empty message falls back to getString(srtResId).
        if (TextUtils.isEmpty(message))
            dialog.setMessage(getString(srtResId))
        else
            dialog.setMessage(message)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok") { di, _ -> dialog.dismiss() }
        dialog.show()
    }

    override fun dismissProgress() {
        // Comparing with true also covers a null mDialog, so this does nothing before the first
        // showProgress.
        if (mDialog?.isShowing == true) {
            mDialog!!.dismiss()
        }
    }

    /**
     * Sets up recyclerView as a calendar strip built from
     * CalendarBaseClass.getFutureDatesFromCurrentDay, with a divider between items and clicks sent
     * to onItemClickListener. It returns the same list the adapter holds, so the caller can read
     * the dates it shows.
     */
    protected fun initCalendarView(recyclerView: RecyclerView, onItemClickListener: OnItemClickListener) : ArrayList<Date>{
        val dates = CalendarBaseClass.getFutureDatesFromCurrentDay()
        val layoutManager = LinearLayoutPageManager(activity!!, true)
        recyclerView.layoutManager = layoutManager
        // The divider follows the layout manager's orientation, so it is drawn between items along
        // the scroll direction.
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
            layoutManager.orientation)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider)!!)
        recyclerView.addItemDecoration(dividerItemDecoration)
        val calendarAdapter = CalendarAdapter()
        // Marks the entry at index 3 as the current day before the adapter receives the list. The
        // list must have at least four entries, or this throws IndexOutOfBoundsException.
        dates[3].isCurrentDay = true
        calendarAdapter.setCalendarDates(dates)
        calendarAdapter.seOnItemClick(onItemClickListener)
        recyclerView.adapter = calendarAdapter
        return dates
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after onDestroyView has already detached, so detachView must tolerate a second
        // call. BaseMvpPresenterImpl just sets its view to null again.
        mPresenter.detachView()
    }

    /**
     * Casts the host activity. It throws ClassCastException if the host is not HomeActivity, and
     * IllegalStateException if the fragment is detached.
     */
    val parentActivity: HomeActivity
        get() = requireActivity() as HomeActivity

    /**
     * Shows an alert and reports the choice to function: BaseMvpActivity.OK for the first button
     * and CANCEL for the second. The default buttons are the platform yes/no strings, and the
     * default title is app_name in upper case. Closing by back or outside touch, allowed when
     * cancelable, calls function with nothing.
     */
    fun alertDialog(message: String, btnOneText: String=getString(android.R.string.yes), btnTwoText: String = getString(android.R.string.no), function: (result: Int) -> Unit,
                    cancelable: Boolean = true, title: String? = null) {
        try {
            // If an earlier alert is still visible, the call is dropped and function is never
            // called.
            if (alertDialog?.isShowing != true) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(title ?: getString(R.string.app_name).uppercase(Locale.getDefault()))
                builder.setMessage(message)
                builder.setPositiveButton(btnOneText) { di, _ ->
                    function(BaseMvpActivity.OK)
                    di?.dismiss()
                }
                // Passing an empty btnTwoText gives a single-button alert.
                if(btnTwoText.isNotEmpty()) {
                    builder.setNegativeButton(
                        btnTwoText
                    ) { di, _ ->
                        function(BaseMvpActivity.CANCEL)
                        di?.dismiss()
                    }
                }

                val alertDialog: AlertDialog = builder.create()
                alertDialog.setCancelable(cancelable)
                alertDialog.setCanceledOnTouchOutside(cancelable)
                alertDialog.show()
                // Stored after show, so the next call sees it as showing and skips.
                this.alertDialog = alertDialog
            }
        } catch (e: Exception) {
            // Any exception while building or showing is printed and the alert is skipped. One
            // example is requireContext throwing on a detached fragment.
            e.printStackTrace()
        }
    }

    override fun showPlaystoreUpdateAlert() {
        try {
            // The alert is built on the UI thread, so a presenter may call this from a background
            // thread. If activity is null, nothing is posted.
            activity?.runOnUiThread {
                if (alertDialog?.isShowing != true) {
                    val builder = AlertDialog.Builder(requireContext())
                    val s: String = getString(R.string.app_name).uppercase(Locale.getDefault())
                    builder.setTitle(s)
                    builder.setMessage("New version available")
                    builder.setPositiveButton("Update"
                    ) { di, _ ->
                            SilaUtils.takeToAppOnPlayStore(requireActivity())
                    }

                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                    this.alertDialog = alertDialog
                }

            }
        } catch (e: Exception) {
            // Catches only exceptions thrown while posting. Ones inside the runnable happen later
            // on the UI thread, outside this try.
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here, before onDestroy, keeps presenter callbacks from reaching a fragment
        // whose views no longer exist.
        mPresenter.detachView()
        alertDialog?.apply {
            // A visible alert is cancelled together with the view, so it does not outlive it.
            if(isShowing)
                cancel()
        }
    }
}
