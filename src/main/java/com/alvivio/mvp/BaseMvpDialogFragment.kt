/*
 * Gives dialog fragments one shared implementation of the view contract that presenters call. It
 * covers toasts for errors and messages, a blocking progress dialog, single-button alerts, auth
 * token storage in shared preferences, and jumps to the login or home screen. The subclass
 * supplies the presenter. It is attached once the view exists and detached in onDestroy, so
 * presenter callbacks between those two points reach this fragment. Most helpers dereference
 * activity with !!, so they throw if the fragment is not attached to an activity.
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
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

/**
 * V is the view type the presenter expects and T is the presenter. The concrete subclass must
 * itself implement V, or the unchecked cast in onViewCreated fails when the presenter uses the
 * view.
 */
abstract class BaseMvpDialogFragment<V : BaseMvpView, T : BaseMvpPresenter<in V>> : DialogFragment(), BaseMvpView  {


    /**
     * Holds only the progress dialog from the latest showProgress call, and dismissProgress acts
     * on it alone.
     */
    private var mDialog: Dialog? = null

    protected abstract var mPresenter: T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.attachView(this as V)
    }

    /**
     * Returns the host activity as a non-null Context, so calling it while the fragment is
     * detached throws a NullPointerException.
     */
    override fun getContext(): Context { return activity!! }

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
        // Writes and logs only when the stored token differs, so repeated calls with the same
        // token change nothing.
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
        // While the syncing_process flag is set, the session is kept and only a toast appears.
        // Otherwise all preferences and the employees table are wiped before login opens.
        if(SharedPreferenceUtils.readBoolean(activity, "syncing_process")){
            showToast("Auth token has expired. But syncing is in process. Please wait")
        }else{
            SharedPreferenceUtils.clear(activity)
            DbManager(activity!!).clearEmployeesTable()
            val intent = Intent(activity, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing activity stack, so back cannot return
            // to screens of the ended session.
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

    override fun showProgress(message: String) {
        // Each call builds a new dialog and replaces mDialog, so dismissProgress only reaches the
        // most recent one. One still showing from an earlier call is closed first.
        mDialog?.dismiss()
        mDialog = Dialog(activity!!)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.custom_progress_bar)
        val window = mDialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither back nor an outside touch closes the progress dialog; only dismissProgress or a
        // later showProgress does.
        mDialog!!.setCancelable(false)
        mDialog!!.setCanceledOnTouchOutside(false)
        mDialog!!.show()
    }

    override fun showSingleButtonAlert(srtResId: Int, message: String) {
        val dialog = AlertDialog.Builder(activity!!).create()
        dialog.setTitle("SILA")
        // An empty message falls back to the resource, e.g. showSingleButtonAlert(id, "") shows
        // getString(id).
        if (TextUtils.isEmpty(message))
            dialog.setMessage(getString(srtResId))
        else
            dialog.setMessage(message)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok") { di, _ -> dialog.dismiss() }
        dialog.show()
    }

    override fun showPlaystoreUpdateAlert() {
        val dialog = AlertDialog.Builder(activity!!).create()
        dialog.setTitle("SILA")
        dialog.setMessage("New version available")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Update opens the app's store page through SilaUtils. Because the dialog is not
        // cancelable, this button is the only way to leave it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update") { di, _ ->
            SilaUtils.takeToAppOnPlayStore(requireActivity())
        }
        dialog.show()
    }

    override fun dismissProgress() {
        // Does nothing when no progress dialog was ever created or it is already closed.
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onViewCreated, so the presenter stops referring to this
        // fragment.
        mPresenter.detachView()
    }
}
