/*
 * Runs a single capture. onCreate makes an empty file under filesDir/camera and shares it with the
 * camera app through the FileProvider. onActivityResult then returns the file's path, or deletes
 * the file on cancel. photoPath is the only state, and it survives recreation through the saved
 * bundle, so a recreated activity neither starts a second capture nor loses track of the file.
 */
package com.alvivio.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the system's camera into a file of the app's and returns that file's
 * absolute path as the extra "image_uri" (callers read it with File/BitmapFactory/ExifInterface).
 */
class CameraActivity : AppCompatActivity() {

    private var photoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The path is non-null after recreation, so the block below is skipped and the pending
        // result still finds the file.
        photoPath = savedInstanceState?.getString("photo_path")
        if (photoPath == null) {
            val dir = File(filesDir, "camera")
            dir.mkdirs()
            val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
            photoPath = file.absolutePath
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The camera app can reach the file only through this content uri, so it needs these
            // permissions on it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, CAPTURE_REQUEST)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photo_path", photoPath)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAPTURE_REQUEST) return
        val file = File(photoPath ?: "")
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent().putExtra("image_uri", file.absolutePath))
        } else {
            // A cancelled capture leaves no file behind.
            file.delete()
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val CAPTURE_REQUEST = 1
    }
}
