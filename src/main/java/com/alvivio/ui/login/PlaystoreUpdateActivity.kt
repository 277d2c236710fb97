/*
 * Shows a new-version notice in a dialog that the user cannot dismiss. The dialog's only button
 * calls SilaUtils.takeToAppOnPlayStore and then finishes the activity. Back leaves the app
 * entirely. The dialog is built once in onCreate, kept in alertDialog, and cancelled in onDestroy
 * if it is still showing.
 */
package com.alvivio.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alvivio.R
import com.alvivio.utils.SilaUtils
import kotlin.system.exitProcess

class PlaystoreUpdateActivity : AppCompatActivity() {

    var alertDialog: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playstore_update)
        showDialog()
    }

    private fun showDialog() {
        try {
            // Builds nothing while a dialog is already on screen, so a repeated call never stacks
            // a second dialog.
            if (alertDialog == null || !alertDialog!!.isShowing) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                // title is the activity's own title; when it is null, the upper-cased app name is
                // used instead.
                alertDialogBuilder.setTitle(title ?: getString(R.string.app_name).toUpperCase())
                alertDialogBuilder.setMessage("New version available ")
                alertDialogBuilder.setPositiveButton(
                    "Update"
                ) { _, _ ->
                    SilaUtils.takeToAppOnPlayStore(this)
                    finish()
                }

                val dialog = alertDialogBuilder.create()
                // With both flags off, neither Back nor a tap outside closes the dialog, so Update
                // is its only exit.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                alertDialog = dialog
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a dialog that is still showing when the activity is destroyed, so it does not
        // outlive its window.
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.cancel()
        }
    }

    private fun exitApp() {
        // Starts the home screen, finishes this activity, then exitProcess(0) ends the whole
        // process.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(startMain)
        finish()
        exitProcess(0)
    }
    /**
     * Back never returns to an earlier screen; it always goes through exitApp.
     */
    override fun onBackPressed() {
        exitApp()
    }
}
