/*
 * Base for screens that pair with a presenter. onCreate attaches the activity as the presenter's
 * view and onDestroy detaches it, so the presenter reaches the screen only between those two
 * calls. The view callbacks implemented here show toasts, a blocking progress dialog and alert
 * dialogs, and restart the app at the login or home screen. The alertDialog field is shared by
 * alertDialog() and showPlaystoreUpdateAlert, so while a dialog from either one is showing,
 * further calls to both are skipped. Session state is read from SharedPreferenceUtils under the
 * keys "auth_token" and "syncing_process".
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
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.ui.BaseActivity
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.util.Locale

/**
 * V is the view contract the subclass implements, and T is a presenter that accepts a V.
 */
abstract class BaseMvpActivity<V : BaseMvpView, T : BaseMvpPresenter<in V>> : BaseActivity(), BaseMvpView {
    /**
     * Progress dialog built by showProgress. It is set back to null only when dismissProgress
     * closes a showing dialog.
     */
    private var mDialog: Dialog? = null
    /**
     * Latest dialog built by alertDialog() or showPlaystoreUpdateAlert. Its isShowing state
     * decides whether those calls build a new dialog.
     */
    var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked, so the subclass must implement V. mPresenter must already
        // return a presenter here, right after super.onCreate.
        mPresenter.attachView(this as V)
    }

    protected abstract var mPresenter: T

    override fun getContext(): Context {
        return this
    }

    override fun showError(error: String?) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun showError(stringResId: Int) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(srtResId: Int) {
        Toast.makeText(this, srtResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }


    /**
     * Writes only when the token differs from the stored one, so the same token received twice is
     * logged and written once.
     */
    override fun saveAuthToken(authToken: String) {
        val storedToken =  SharedPreferenceUtils.readString(this, "auth_token")
        if (storedToken != authToken){
            SilaUtils.logMessage("refresh token")
            SharedPreferenceUtils.writeString(this@BaseMvpActivity, "auth_token", authToken)
        }
    }

    /**
     * The resource string is used only when message is empty. The dialog cannot be cancelled, so
     * Ok is the only way out.
     */
    override fun showSingleButtonAlert(srtResId: Int, message: String) {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("SILA")
        if (TextUtils.isEmpty(message)) {
            alertDialog.setMessage(getString(srtResId))
        } else {
            alertDialog.setMessage(message)
        }

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        // On LoginActivity, Ok only closes the dialog. On any other screen it finishes the
        // activity.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok") { _, _ ->

            when (this) {
                is LoginActivity -> {
                    alertDialog.dismiss()
                }
                else -> {
                    finish()
                }
            }
        }
        alertDialog.show()
    }

    /**
     * While the syncing flag is set, the session is kept and only a toast is shown. Otherwise all
     * preferences, including the auth token, and the employees table are cleared before login
     * starts.
     */
    override fun launchLoginActivity() {
        if (SharedPreferenceUtils.readBoolean(context, "syncing_process")){
            showToast("Auth token has expired. But syncing is in process. Please wait")
        } else {
            SharedPreferenceUtils.clear(context)
            DbManager(this).clearEmployeesTable()
            val intent = Intent(this, LoginActivity::class.java)
            // Starting in a new task that clears the old one leaves login as the only screen, so
            // Back cannot return to a screen of the cleared session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    /**
     * Starts HomeActivity with "site_disabled" set to true and clears the task, as
     * launchLoginActivity does.
     */
    override fun displaySiteSelectionDialog() {
        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("site_disabled", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun showProgress(message: String) {
        // Each call builds a new dialog. One still showing from an earlier call is closed first, as
        // dismissProgress only reaches the latest one.
        mDialog?.dismiss()
        mDialog = Dialog(this)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.custom_progress_bar)
        mDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog?.setCancelable(false)
        mDialog?.setCanceledOnTouchOutside(false)
        mDialog?.show()
    }

    override fun dismissProgress() {
        // The reference is cleared only if the dialog is still showing. A dialog closed some other
        // way keeps its reference until the next showProgress replaces it.
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
                mDialog = null
            }
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here means the presenter holds no view once the activity is destroyed.
        mPresenter.detachView()
    }

    /**
     * function receives OK (0) for the first button and CANCEL (1) for the second. An empty
     * btnTwoText gives a one-button dialog. If a dialog is already showing, the call does nothing
     * and function never runs. Exceptions are printed and swallowed.
     */
    fun alertDialog(
        message: String,
        btnOneText: String = (getString(android.R.string.yes)),
        btnTwoText: String = getString(android.R.string.no),
        function: (Int) -> Unit,
        cancelable:Boolean=true,
        title: String? = null
    ) {
        try {
            if (alertDialog?.isShowing != true) {
                val builder = AlertDialog.Builder(this)
                // A null title falls back to the app name in upper case.
                builder.setTitle(title ?: getString(R.string.app_name).uppercase(Locale.getDefault()))
                builder.setMessage(message)

                builder.setPositiveButton(btnOneText) { di: DialogInterface?, _: Int ->
                    function(OK)
                    di?.dismiss()
                }
                if (btnTwoText.isNotEmpty()) {
                    builder.setNegativeButton(btnTwoText) { di: DialogInterface?, _: Int ->
                        function(CANCEL)
                        di?.dismiss()
                    }
                }

                alertDialog = builder.create()
                // cancelable also controls closing by an outside touch. No cancel listener is set,
                // so a cancel never calls function.
                alertDialog?.setCancelable(cancelable)
                alertDialog?.setCanceledOnTouchOutside(cancelable)
                alertDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showPlaystoreUpdateAlert() {
        try {
            if (alertDialog?.isShowing != true) {
                val builder = AlertDialog.Builder(this)
                // Here title is the activity's own title, so the app-name fallback applies only
                // when that is null.
                builder.setTitle(title ?: getString(R.string.app_name).uppercase(Locale.getDefault()))
                builder.setMessage("New version available ")

                // Cancelling is turned off below, so Update is the only button that closes the
                // dialog.
                builder.setPositiveButton("Update") { _: DialogInterface?, _: Int ->
                    SilaUtils.takeToAppOnPlayStore(this)
                }

                alertDialog = builder.create()
                alertDialog?.setCancelable(false)
                alertDialog?.setCanceledOnTouchOutside(false)
                alertDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Codes passed to the callback of alertDialog().
         */
        public val OK = 0
        public val CANCEL = 1
    }

}
