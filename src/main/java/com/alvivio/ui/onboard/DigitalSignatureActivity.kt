/*
 * Lets the user draw a signature and hands it back to the caller as a file. Clear wipes the view.
 * Done takes the view's image, writes it as a PNG into app-private storage and returns the file
 * name under the "signature" extra with RESULT_OK. If the view gives no image, Done asks the user
 * to draw a signature instead.
 */
package com.alvivio.ui.onboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.alvivio.R
import com.alvivio.utils.SilaUtils

class DigitalSignatureActivity : AppCompatActivity(){
    var mBitMap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_signature)
        val mContent = findViewById<LinearLayout>(R.id.signatureLayout)
        val mSignature = EsignatureView(this)
        mContent.addView(mSignature)

        findViewById<AppCompatButton>(R.id.clearButton).setOnClickListener {
            try {
                mSignature.clearSignature()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<AppCompatButton>(R.id.doneButton).setOnClickListener {
            try {
                mBitMap = mSignature.image
                if (mBitMap != null) {
                    // The name comes from the current date and time, and only the name travels
                    // back in the result, so a reader must resolve it against the app's private
                    // files directory.
                    val fileName = SilaUtils.getCurrentDateAndTimeFormate() + ".png"
                    val fos = openFileOutput(fileName, Context.MODE_PRIVATE)
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    mBitMap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.close()
                    // Recycled only after the stream is written and closed; the bitmap cannot be
                    // drawn or compressed after this.
                    mBitMap!!.recycle()
                    val intent = Intent()
                    intent.putExtra("signature", fileName)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    showPopup("Please draw the signature")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun showPopup(msg: String) {
        val alert: AlertDialog.Builder = AlertDialog.Builder(this)
        // Uses the activity title when one is set, otherwise the app name in upper case.
        alert.setTitle(
            title ?: getString(R.string.app_name).toUpperCase()
        )
        alert.setMessage(msg)
        alert.setPositiveButton("OK") { dialog, button -> dialog?.dismiss() }
        val alertDialog = alert.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
