/*
 * Saves an employee onboarding record. When the device is online, it uploads each captured image
 * one at a time, writes the returned URL back into the record, and then posts the record. When
 * offline, it stores the record as JSON in the local database instead. State is shared through
 * employeeData and the isEmpImageUploaded gate, which the upload callbacks reopen. Each successful
 * upload calls uploadEmployeeCaptureImages again, so the chain walks the image list until nothing
 * is pending and then calls SaveEmployeeDetails. A separate path fetches an existing employee's
 * details by id.
 */
package com.alvivio.ui.onboard

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import com.google.gson.Gson
import com.alvivio.api.APIError
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.CheckUpload
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EmployeeOnboardPresenter : BaseMvpPresenterImpl<EmployeeOnboardContract.View>(),
    EmployeeOnboardContract.Presenter {
    /**
     * This is the record being saved. It is set only on the online path, and the upload callbacks
     * change it in place, so every later step reads and writes this same object.
     */
    var employeeData: EmployeeOnboardingDetails? = null
    /**
     * Gate that lets only one image upload run at a time: set false when an upload starts and back
     * to true once its response or failure arrives.
     */
    var isEmpImageUploaded = true
    override fun saveEmployeeOnboardingDetails(data: EmployeeOnboardingDetails, context: Context) {
        mView?.showProgress("saving details")
        if (SilaUtils.isInternetConnectionAvailable(context)) {
            // The record is stored in the field before the chain starts, because
            // uploadEmployeeCaptureImages and its callbacks read it from here rather than taking
            // it as a parameter.
            employeeData = data
            uploadEmployeeCaptureImages()
        } else {
            val json = Gson().toJson(data)
            val dbManager = DbManager(context)
            dbManager.saveOfflineOnBoardingEmployee(json)
            mView?.dismissProgress()
            // Offline, the view gets a null response in place of a server body.
            mView?.getEmployeeOnboardingResponse(null)
        }
    }

    private fun uploadEmployeeCaptureImages() {
        val uploadImageArray = employeeData?.upload_img_list
        // With no images to send, the record is posted at once.
        if (uploadImageArray.isNullOrEmpty()) {
            SaveEmployeeDetails(mView?.getContext()!!)
        } else {
            // The loop visits every item, but the gate lets only the first pending item start an
            // upload. Example: with three items and none uploaded, index 0 starts an upload, while
            // indexes 1 and 2 take the else branch and find items still pending. Nothing more
            // happens until the upload callback calls this method again.
            uploadImageArray.forEachIndexed { index, checkUpload ->
                if (!checkUpload.isUploaded && isEmpImageUploaded) {
                    isEmpImageUploaded=false
                    // This reads the local content URI stored for this image type. After a
                    // successful upload, setImagePath replaces it with the server URL.
                    val url = getUploadedPath(checkUpload.imageType!!)
                    val bitmapUri = Uri.parse(url)
                    // The content is copied into a cache file so it can be sent as a multipart
                    // part under the form field asset.
                    val imageFile = storeImageInCache(bitmapUri, mView?.getContext()!!)
                    val requestFile = RequestBody.create(
                        MediaType.parse("image/jpg"),
                        imageFile
                    )
                    val body = MultipartBody.Part.createFormData(
                        "asset",
                        imageFile.name,
                        requestFile
                    )
                    uploadOfflineImages(
                        body, index
                    )
                } else {
                    val pendingUploads = validateImagesUploaded()
                    // The record is posted only from the last index, and only when nothing is
                    // pending. Example: with two items already uploaded, index 0 is not last, so
                    // only index 1 triggers the save, once per pass.
                    if (pendingUploads.isNullOrEmpty() && index == uploadImageArray.size - 1) {
                        SaveEmployeeDetails(mView?.getContext()!!)
                    }
                }
            }
        }
    }

    /**
     * Returns the items not yet uploaded. The list is empty when all are done, and null when the
     * record or its list is missing.
     */
    private fun validateImagesUploaded(): List<CheckUpload>? {
        val uploadImageArray = employeeData?.upload_img_list
        if (uploadImageArray != null) {
            return uploadImageArray?.filter {
                !it.isUploaded
            }
        }
        return null
    }

    // Image types: 1 bank passbook/cheque, 2 aadhar, 3 pan, 4 employee photo, 5 induction form, 6 signature
    private fun getUploadedPath(imageType: Int): String? {
        return when (imageType) {
            1 -> {
                employeeData?.passbook_cheque
            }
            2 -> {
                employeeData?.aadhar_img
            }
            3 -> {
                employeeData?.pan_img
            }
            4 -> {
                employeeData?.emp_photos
            }
            5 -> {
                employeeData?.induction_form_img
            }
            6 -> {
                employeeData?.signature
            }
            else -> ""
        }

    }

    /**
     * Counterpart to getUploadedPath for writing: it puts the uploaded URL into the matching field
     * so the posted record carries server URLs. Unknown types are ignored.
     */
    private fun setImagePath(url: String, imageType: Int) {
        when (imageType) {
            1 -> {
                employeeData?.passbook_cheque = url
            }
            2 -> {
                employeeData?.aadhar_img = url
            }
            3 -> {
                employeeData?.pan_img = url
            }
            4 -> {
                employeeData?.emp_photos = url
            }
            5 -> {
                employeeData?.induction_form_img = url
            }
            6 -> {
                employeeData?.signature = url
            }
        }
    }

    /**
     * Connectivity is checked again because it may have changed during the uploads. Offline, the
     * record is saved locally with whatever URLs were already written back, the same way as in
     * saveEmployeeOnboardingDetails.
     */
    private fun SaveEmployeeDetails(context: Context) {
        if (SilaUtils.isInternetConnectionAvailable(mView?.getContext()!!)) {
            val token = SharedPreferenceUtils.readString(context, "auth_token")
            ApiManager.saveEmployeeOnBoardingDetails(token, employeeData!!)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    if (response.isSuccessful) {
                        // A refreshed token in the Authorization header is handed to the view to
                        // store.
                        if (response.headers().get("Authorization") != null) {
                            mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                        }
                        mView?.getEmployeeOnboardingResponse(response.body())
                    } else {
                        // The failure is reported before the error body is parsed. If parsing
                        // yields nothing, only this callback fires.
                        mView?.onEmployeeOnboardingFailed()
                        val error: APIError? = ErrorUtils.parseError(response)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }
                }, { mView?.onEmployeeOnboardingFailed(); GeneralErrorHandler(mView).call(it) })
        } else {
            val json = Gson().toJson(employeeData)
            val dbManager = DbManager(context)
            dbManager.saveOfflineOnBoardingEmployee(json)
            mView?.dismissProgress()
            mView?.getEmployeeOnboardingResponse(null)
        }
    }

    /**
     * Uploads one image. On success it marks item uploadIndex as done, writes the returned URL for
     * its type, and re-enters uploadEmployeeCaptureImages to start the next upload. Every outcome
     * (success, HTTP error, stream error) reopens the gate. On either failure the chain stops and
     * the record is not posted.
     */
    private fun uploadOfflineImages(
        image: MultipartBody.Part?,
        uploadIndex: Int
    ) {
        val token = SharedPreferenceUtils.readString(mView?.getContext(), "auth_token")
        if (image != null) {
            // The view keeps one progress dialog; the one shown for the save gives way to this.
            mView?.dismissProgress()
            mView?.showProgress("uploading..")
            ApiManager.uploadImage(token, image)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    if (response.isSuccessful) {
                        isEmpImageUploaded=true
                        if (!employeeData?.upload_img_list.isNullOrEmpty()) {
                            val userUploadData =
                                employeeData?.upload_img_list?.get(uploadIndex)
                            userUploadData?.isUploaded = true
                            val uploadImageResponse = response.body()
                            val path = uploadImageResponse?.url.toString()
                            val imageType = userUploadData?.imageType!!
                            setImagePath(path, imageType)
                            uploadEmployeeCaptureImages()
                        }
                    } else {
                        isEmpImageUploaded=true
                        mView?.onEmployeeOnboardingFailed()
                        val error: APIError? = ErrorUtils.parseError(response)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }
                }, { isEmpImageUploaded=true; mView?.onEmployeeOnboardingFailed(); GeneralErrorHandler(mView).call(it) })
        }

    }

    /**
     * Copies the content behind the URI into cacheDir/employee in 1024-byte chunks until read
     * returns no positive count. An existing file with the same name is overwritten. If the stream
     * cannot be opened, the loop never runs and an empty file is returned.
     */
    private fun storeImageInCache(uri: Uri, context: Context): File {
        val iStream: InputStream? = context.contentResolver.openInputStream(uri)
        // Get the file directory path
        val cacheDir = File(context.cacheDir, "employee")
        if (!cacheDir.exists()) cacheDir.mkdirs()
        val file = File(cacheDir.absolutePath + "/" + getFileNameFromUri(uri, context))
        if (!file.exists()) file.createNewFile()
        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(1024)
        var bytesRead: Int = iStream?.read(buffer) ?: 0
        while (bytesRead > 0) {
            outputStream.write(buffer, 0, bytesRead)
            bytesRead = iStream?.read(buffer) ?: 0
        }
        outputStream.close()
        iStream?.close()

        return file
    }

    /**
     * Uses the provider's display name when present, keeping only its last path segment. Empty,
     * dot and dot-dot names are rejected, so the file stays inside the cache folder. Otherwise the
     * name falls back to a random UUID with a .jpg extension.
     */
    private fun getFileNameFromUri(uri: Uri, context: Context): String {
        var fileName = "${UUID.randomUUID()}.jpg"
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            val displayName: String? =
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            val baseName = displayName?.let { File(it).name }
            if (!baseName.isNullOrEmpty() && baseName != "." && baseName != "..") {
                fileName = baseName
            }
            cursor.close()
        }

        return fileName
    }

    /**
     * Fetches a stored employee by id and passes the body to the view. Offline, the method does
     * nothing and shows no progress. Stream errors go straight to GeneralErrorHandler.
     */
    override fun getEmployeeOnboardingDetails(employeeId: Int) {
        if (SilaUtils.isInternetConnectionAvailable(mView?.getContext()!!)) {
            mView?.showProgress("Fetching Employee Details")
            val token = SharedPreferenceUtils.readString(mView?.getContext(), "auth_token")
            ApiManager.getOnBoardingEmployeeDetails(token, employeeId)
                .subscribe({ response ->
                    mView?.dismissProgress()
                    if (response.isSuccessful) {
                        if (response.headers().get("Authorization") != null) {
                            mView!!.saveAuthToken(response.headers().get("Authorization")!!)
                        }
                        mView?.onEmployeeDetailsResponse(response.body())
                    } else {
                        val error: APIError? = ErrorUtils.parseError(response)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }
                }, GeneralErrorHandler(mView))
        }
    }
}
