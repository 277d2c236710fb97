package com.alvivio.ui.qrscanner

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result
import com.alvivio.R
import com.alvivio.utils.SilaUtils
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Scans one QR code and returns it to the caller under the "qr_data" extra with RESULT_OK.
 */
class QrCodeScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var mScannerView: ZXingScannerView? = null

    companion object {
        const val SERVER = "https://checklistapp.example/public/index.php/api/checklist/getAssignedChecklist"
        val PRODURL = SilaUtils.onServer("https://checklistapp.example/public/index.php/api/checklist/getAssignedChecklist")
        const val UATURL = "http://uat.checklistapp.example/public/index.php/api/checklist/getAssignedChecklist"
        const val QAURL = "http://qa.checklistapp.example/public/index.php/api/checklist/getAssignedChecklist"
        /**
         * True while the checklist server is reached over https, so that scans are forced to https;
         * a run pointed at a plain-http server by the server setting takes the other branch.
         */
        var isProdRelease = PRODURL.startsWith("https")
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this)   // Programmatically initialize the scanner view
        setContentView(mScannerView)                // Set the scanner view as the content view
    }

    override fun handleResult(rawResult: Result?) {
        rawResult?.let {
            onScanResult(it)
        }
    }

    private fun onScanResult(result: Result) {

        // A null text is treated as empty, which then fails the "http" check below.
        var lastResult = result.text ?: ""
        var scannedUrl = ""

        if (lastResult.startsWith("http")) {
            if (isProdRelease) {

                // Force https when the scanned link has none
                if(!lastResult.contains("https"))
                    lastResult = lastResult.replace("http","https")


                // startsWith, not equals, so extra path or query text after PRODURL still matches.
                if (lastResult.startsWith(PRODURL))
                    scannedUrl = lastResult
                else {
                    mScannerView?.resumeCameraPreview(this@QrCodeScannerActivity)
                    showPopup(getString(R.string.incorrect_qr))
                }
            } else {
                if (lastResult.startsWith(PRODURL))
                    scannedUrl = lastResult
                else {
                    mScannerView?.resumeCameraPreview(this@QrCodeScannerActivity)
                    showPopup(getString(R.string.incorrect_qr))
                }
            }

            if (scannedUrl.isEmpty()) return
            val intent = Intent()
            intent.putExtra("qr_data", scannedUrl)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            mScannerView?.resumeCameraPreview(this@QrCodeScannerActivity)
            showPopup(getString(R.string.incorrect_qr))
        }
    }

    override fun onResume() {
        super.onResume()
        // mScannerView is created in onCreate, which always runs before onResume, so the !! holds.
        mScannerView!!.setResultHandler(this)   // Register ourselves as a handler for scan results.
        mScannerView!!.startCamera()            // Start camera on resume
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while paused; onResume restarts it.
        mScannerView!!.stopCamera()             // Stop camera on pause
    }


    /**
     * Shows a non-cancelable message; dismissing it resumes the camera preview
     *
     */

    private fun showPopup(message:String) {
        val alertDialog = AlertDialog.Builder(this)

        // Uses the activity title when set, else the upper-cased app name.
        alertDialog.setTitle(title?:getString(R.string.app_name).toUpperCase())
        alertDialog.setMessage(message)


        alertDialog.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->

            mScannerView?.resumeCameraPreview(this@QrCodeScannerActivity)
            dialog?.dismiss()}
        val dialog = alertDialog.create()
        // With both cancel routes off, OK is the only way to close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
