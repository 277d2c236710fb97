/*
 * Saves a filled-in checklist. When the device is online, each question's captured image is copied
 * from its content URI into the app cache and uploaded, one request at a time, and the returned
 * URL is written back into that question before the whole checklist is posted as JSON. The
 * presenter keeps the checklist, the context and one in-flight flag as shared state, so
 * saveCheckListSummary must run before the loop and upload methods, which read them with !!. Each
 * successful upload re-enters the loop, which either starts the next pending upload or, once every
 * question is marked uploaded, submits. Offline, or when the connection is gone by the time of the
 * post, the JSON body is stored in the local database instead.
 */
package com.alvivio.ui.createticket

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.google.gson.Gson
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.SummaryCheckList
import com.alvivio.model.SummaryQuestion
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Response
import rx.functions.Action1
import com.alvivio.model.ChecklistQuestion
import com.alvivio.model.ChecklistResponse

class SummaryPresenter : BaseMvpPresenterImpl<SummaryContract.View>(), SummaryContract.Presenter {
    /**
     * Both this and mChecklistData are set only by saveCheckListSummary; the upload path reads
     * them with !!, so it would throw if it ran before that call.
     */
    var mContext: Context? = null
    var mChecklistData: ChecklistResponse? = null
    /**
     * True while no upload is in flight. It is cleared before an upload starts and set again when
     * that upload ends, so a pass over the questions starts at most one upload.
     */
    private var ischecklistImageUploaded = true

    override fun saveCheckListSummary(context: Context, checklistResponse: ChecklistResponse) {
        mView?.showProgress()
        mContext = context
        mChecklistData = checklistResponse

        // With a connection, the images go first and submitChecklist is reached from the loop.
        // Without one, the images are skipped and each question keeps its current isUploaded value
        // in the saved summary.
        if (SilaUtils.isInternetConnectionAvailable(context))
            uploadImageLoop()

        else
            submitChecklist(context, checklistResponse)

    }

    // Uploads pending images one at a time; the checklist is submitted once all are uploaded.
    private fun uploadImageLoop() {
        // Example with three questions where only the first is uploaded: index 0 is passed over,
        // index 1 clears the flag and starts its upload, and index 2 is skipped because the flag
        // is now false. When index 1 succeeds the loop runs again and starts index 2. After that
        // succeeds, the pass reaches the last index with everything uploaded and submits. A null
        // or empty list starts neither an upload nor a submit.
        for ((i, question) in mChecklistData?.question_data?.withIndex() ?: return) {
            if (!question.isUploaded) {
                mChecklistData?.let {
                    // Index 0 starts an upload without checking the flag, because nothing earlier
                    // in this pass can have started one.
                    if (i == 0) {
                        ischecklistImageUploaded = false
                        uploadCaptureImages(
                            it,
                            question,
                            it.site_id,
                            i
                        )
                    } else if (ischecklistImageUploaded)
                    {
                        ischecklistImageUploaded = false
                        uploadCaptureImages(
                            it,
                            question,
                            it.site_id,
                            i
                        )
                    }

                }

            } else {
                // Submission happens only at the last index, and only when every question is
                // uploaded and no upload is in flight.
                if (i == mChecklistData!!.question_data.size -1
                    && getAllImagesUploaded()) {
                    if (ischecklistImageUploaded) {
                        submitChecklist(mContext!!, mChecklistData!!)
                    }
                } else {
                    if (i == mChecklistData!!.question_data.size - 1 &&
                        !question.isUploaded) {
                        if (ischecklistImageUploaded)
                        uploadCaptureImages(
                            mChecklistData!!, question,
                            mChecklistData!!.site_id, i
                        )
                    }
                }
            }
        }
    }

    /**
     * Stops at the first question not yet uploaded; a null or empty list counts as all uploaded.
     */
    private fun getAllImagesUploaded(): Boolean {
        mChecklistData?.question_data?.forEachIndexed { _, question ->

            if (!question.isUploaded) {
                return false
            }

        }
        return true
    }


    private fun uploadCaptureImages(
        mChecklist: ChecklistResponse,
        question: ChecklistQuestion,
        siteId: Int,
        index: Int
    ) {
        // The auth token is read from preferences afresh for each upload.
        val authToken: String =
            SharedPreferenceUtils.readString(mContext, "auth_token")

        val imageUri = Uri.parse(question.image_path)
        // A copy that fails is reported and frees the flag, so a later save can try again.
        val imageFile = storeImageInCache(
            imageUri,
            mContext!!
        ) ?: run {
            ischecklistImageUploaded = true
            mView?.dismissProgress()
            mView?.showError("Unable to read the captured image. Please capture it again.")
            return
        }
        val fileBody: RequestBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            imageFile
        )
        val imagePart: MultipartBody.Part =
            MultipartBody.Part.createFormData("asset", imageFile?.name, fileBody)

        // The file goes in the form field asset, together with the checklist id and the
        // checklist's own site_id. submitChecklist, by contrast, takes the site id from
        // preferences.
        ApiManager.uploadQrcodeImages(
            authToken, imagePart, mChecklist.checklist_id, siteId
        ).subscribe({ response ->
            mView?.dismissProgress()
            // The upload has ended, so the flag is freed. A failed upload does not re-enter the
            // loop, so the checklist is not submitted on that path; the next save tries again.
            ischecklistImageUploaded = true
            if (response.isSuccessful) {
                // The server URL replaces capture_image at the index this upload was started for,
                // so submitChecklist later sends that URL instead of the local image_path.
                mChecklistData?.question_data?.get(index)?.capture_image =
                    response.body()?.url.toString()
                mChecklistData?.question_data?.get(index)?.isUploaded = true
                uploadImageLoop()
            } else {
                val error = ErrorUtils.parseError(response)
                if (error != null) {
                    GeneralErrorHandler(mView).onError(error)
                }
            }

        }, {
            // A thrown error also frees the flag, so a later save can start uploading again.
            ischecklistImageUploaded = true
            GeneralErrorHandler(mView).call(it)
        })

    }

    /**
     * Copies the content behind the URI into cacheDir/employee under the provider's display name
     * and returns that file, or null if any step throws.
     */
    private fun storeImageInCache(
        uri: Uri,
        context: Context
    ): File? {
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val fileDir = File(context.cacheDir, "employee")
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            val file = File(
                fileDir.absolutePath + "/" + getFileNameFromUri(
                    uri,
                    context
                )
            )
            // A file with the same name is reused; FileOutputStream truncates it by default, so
            // its old contents are replaced.
            if (!file.exists()) {
                file.createNewFile()
            }
            val output = FileOutputStream(file)
            val buffer = ByteArray(1024)
            // read returns -1 at the end of the stream, which ends the loop. A null stream gives
            // 0, so an empty file is returned.
            var size: Int = inputStream?.read(buffer) ?: 0
            while (size > 0) {
                output.write(buffer, 0, size)
                size = inputStream?.read(buffer) ?: 0
            }
            output.close()
            inputStream?.close()
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getFileNameFromUri(
        uri: Uri,
        context: Context
    ): String {
        var fileName: String = UUID.randomUUID()
            .toString() + ".jpg" //random file name used when no name can be read from the uri
        val returnCursor =
            context.contentResolver.query(uri, null, null, null, null)
        if (returnCursor != null) {
            returnCursor.moveToFirst()
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val displayName = returnCursor.getString(nameIndex)
            if (!displayName.isNullOrEmpty()) {
                // File.name keeps only the last path segment, so a display name such as
                // a/b/photo.jpg becomes photo.jpg and the copy stays inside the cache folder. A
                // name of . or .. is rejected for the same reason.
                val baseName = File(displayName).name
                if (baseName.isNotEmpty() && baseName != "." && baseName != "..") {
                    fileName = baseName
                }
            }
            returnCursor.close()
        }
        return fileName
    }


    /**
     * Builds the summary JSON from the questions' current state and posts it, or stores it offline
     * when there is no connection at this point.
     */
    private fun submitChecklist(context: Context, checklistResponse: ChecklistResponse) {

        val dbManager = DbManager(context)
        // The same local-time formatter stamps the summary and, on success, last_submited in the
        // stored checklist.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDate = sdf.format(Calendar.getInstance().time)

        val questionArray = ArrayList<SummaryQuestion>()
        val siteId: String =
            SharedPreferenceUtils.readString(context, "site_id")

        val userId: String =
            SharedPreferenceUtils.readString(context, "user_id")

        val authToken: String =
            SharedPreferenceUtils.readString(context, "auth_token")


        checklistResponse.question_data.forEach { questionItem ->

            val question = questionItem.question
            val answer = questionItem.answer
            // A question without a server URL is sent with an empty image string.
            val image = questionItem.capture_image ?: ""
            val comment = questionItem.comment
            val is_report = questionItem.is_report
            val isUploaded = questionItem.isUploaded


            questionArray.add(
                SummaryQuestion(
                    question,
                    answer,
                    image,
                    comment,
                    is_report,
                    isUploaded
                )
            )
        }
        // toInt throws NumberFormatException unless the stored user and site ids are whole
        // numbers, so both preferences must hold numeric strings before this runs.
        val summaryCheckList = SummaryCheckList(
            userId.toInt(),
            siteId.toInt(),
            checklistResponse.sub_location_id,
            checklistResponse.id,
            checklistResponse.checklist_type,
            questionArray,
            currentDate
        )

        val gson = Gson()
        val json = gson.toJson(summaryCheckList)

        val jsonbody: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), json.toString())

        Log.i("json formate", "$json")
        // This shadows the context parameter with the view's context, which must be non-null or
        // the !! throws.
        val context = mView?.context!!
        if(SilaUtils.isInternetConnectionAvailable(context)) {

            ApiManager.saveChecklistSummary(authToken, jsonbody)
                .subscribe(Action1 {

                    mView?.dismissProgress()
                    if (it.isSuccessful) {

                        // A refreshed token in the Authorization header is handed to the view to
                        // store.
                        if(it.headers()["Authorization"]!=null) {
                        mView!!.saveAuthToken(it.headers()["Authorization"]!!)
                        }
                        val submittedDate = sdf.format(Calendar.getInstance().time)
                        // The stored row holds the checklist as JSON. It is parsed, stamped with
                        // the submit time and written back, so the next load shows when the
                        // checklist was last sent. If there is no row, the database is left
                        // unchanged.
                        val checklistTable = dbManager.getChecklistFromDb(checklistResponse.id)
                        val checkListVal =gson.fromJson(checklistTable?.checklistQuestion, ChecklistResponse::class.java)
                        if (checkListVal != null) {
                            checkListVal.last_submited = submittedDate

                            val jsonChecklsitObject = gson.toJson(checkListVal)

                            val checklistResponseTable =
                                ChecklistResponseTable(
                                    checkListVal.id,
                                    jsonChecklsitObject)

                            dbManager.updateCheckListQuestion(checklistResponseTable)
                        }

                        mView?.showCheckListSummaryResponse(it)
                    } else {
                        val error = ErrorUtils.parseError(it)
                        if (error != null) {
                            GeneralErrorHandler(mView).onError(error)
                        }
                    }

                }, GeneralErrorHandler(mView))
        } else {
            // The JSON string already built for the post is the body that gets saved.
            saveOfflineSummaryBody(checklistResponse, json)
        }

    }

    override fun saveOfflineSummaryBody(checklistResponse: ChecklistResponse, jsonBody: String) {
        // This is null when there is no view; the lookup then yields nothing, and the not-found
        // message is shown.
        val dbManager =  mView?.let { DbManager(it.context) }
        mView?.dismissProgress()
        // The database read and write run on a background thread, and messages go back through
        // uiThread.
        doAsync {

            val checkListAnswer = dbManager?.getChecklistFromDb(
                checklistResponse.id
            )

            checkListAnswer?.let {
                    checkListAnswer.checklistAnswer = jsonBody
                    // The answer JSON is stored with syncStatus 0 on the existing row. No row is
                    // created if none is found.
                    checkListAnswer.syncStatus = 0
                    dbManager?.saveCheckListAnswer(checkListAnswer)
                    uiThread {
                        mView?.showMessage("Saved Checklist Offline Successfully.")
                        // An empty successful Response lets the view handle the offline save
                        // through the same callback as an online success.
                        mView?.showCheckListSummaryResponse(Response.success(null))
                    }
                } ?: uiThread {
                    mView?.showMessage("Checklist not found.")
                }


        }
    }
}
