/*
 * Sends a completed audit checklist to the server, first uploading each question's captured image
 * one at a time, and keeps a local copy of the serialized answers. When online,
 * saveCheckListSummary stores the checklist, context and site id in fields and runs
 * uploadImageLoop, which starts one upload. Each successful upload records the returned URL, marks
 * the question uploaded and runs the loop again; once every question is uploaded,
 * submitAuditSummary posts the JSON. Offline, the JSON goes straight to the local database through
 * saveOfflineAuditSummaryBody, and a failed upload leaves the gate closed so the chain stops until
 * the next save.
 */
package com.alvivio.ui.audits

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import com.google.gson.Gson
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.db.DbManager
import com.alvivio.model.AuditQuestionSubmitrequest
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.ScoreItem
import com.alvivio.model.ScoreQuestionItem
import com.alvivio.mvp.BaseMvpPresenterImpl
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AuditSummaryPresenter : BaseMvpPresenterImpl<AuditSummaryContract.View>(),
    AuditSummaryContract.Presenter {
   /**
    * Set only on the online path of saveCheckListSummary; the upload chain reads them with !! and
    * writes upload results into this checklist object, which is the same object the caller passed
    * in, so questions already marked uploaded are skipped when the same object is saved again.
    */
   var checklistData: AuditScoreChecklist?=null
   var mcontext:Context?=null
   var mSiteId:Int?=null

    /**
     * Acts as a one-at-a-time gate for image uploads. It is cleared when an upload starts and set
     * again when an upload succeeds or a new save starts, so each loop pass can start at most one
     * request.
     */
    private var ischecklistImageUploaded=true
    /**
     * Offline, no field is set and no image is uploaded; the answers are serialized and saved
     * locally with status 0.
     */
    override fun saveCheckListSummary(context: Context, checklistResponse: AuditScoreChecklist?, siteId: Int) {
        mView?.showProgress()
        if(SilaUtils.isInternetConnectionAvailable(context)){
            checklistData=checklistResponse
            mcontext=context
            mSiteId=siteId
            // A save retried after a failed upload starts with the gate open again.
            ischecklistImageUploaded=true
            uploadImageLoop()
        }else{
            submitAuditSummary(context, checklistResponse, siteId)
        }

    }

    /**
     * Three pending questions, for example: pass one uploads index 0 and closes the gate, so 1 and
     * 2 are skipped; its success reopens the gate and reruns the loop, which uploads index 1, then
     * index 2; the pass after index 2 succeeds finds the last question uploaded and submits.
     */
    private fun uploadImageLoop() {
        checklistData?.question_data?.forEachIndexed { index, scoreQuestionItem ->
            if(!scoreQuestionItem.isUploaded){
                if (checklistData!=null){
                    if (index==0){
                        ischecklistImageUploaded=false
                        callingSubmitAPi(mcontext!!,scoreQuestionItem,mSiteId!!,index)
                    }else if (ischecklistImageUploaded){
                        ischecklistImageUploaded=false
                        callingSubmitAPi(mcontext!!,scoreQuestionItem,mSiteId!!,index)
                    }

                }

            }else{
                // Submission is only triggered while visiting the last question, when no question
                // is pending and no upload is in flight.
                if (checklistData?.question_data?.size==index+1){
                        if (getAllImagesUploaded()){
                            if (ischecklistImageUploaded){
                            submitAuditSummary(mcontext!!,checklistData, mSiteId!!)
                            }
                        }

                }else{
                    if (checklistData?.question_data?.size==index+1 && !scoreQuestionItem.isUploaded){
                        if (ischecklistImageUploaded){
                            ischecklistImageUploaded=false
                            callingSubmitAPi(mcontext!!,scoreQuestionItem,mSiteId!!,index)
                        }
                    }
                }
            }
        }
    }

    private fun getAllImagesUploaded(): Boolean {
        // True when the list is null, empty or has no pending question.
        return checklistData?.question_data?.filter { !it.isUploaded }.isNullOrEmpty()
    }

    private fun callingSubmitAPi(
        context: Context, questionItem: ScoreQuestionItem, siteId: Int, index: Int
    ) {


        uploadCaptureImages(
            checklistData!!, questionItem, siteId, context,index
        )
    }

    private fun submitAuditSummary(
        context: Context, checklistResponse: AuditScoreChecklist?, siteId: Int
    ) {
        var submissionList= mutableListOf<ScoreItem>()
        // The stored user id must be integer text, because it is converted with toInt for the
        // request.
        val userId = SharedPreferenceUtils.readString(context, "user_id")
        val authToken = SharedPreferenceUtils.readString(context, "auth_token")
        checklistResponse?.question_data?.map {
            val score = getScore(it.question_type!!, it.score)
            // A blank weightage becomes 0; otherwise its text must parse as an Int, so "5" gives
            // 5.
            val weightage: Any? = if (it.question_weightage.isNullOrEmpty()) 0 else it.question_weightage
            val section = if (it.section.isNullOrEmpty()) "" else it.section
            submissionList.add(
                ScoreItem(it.question!!,
                    it.answer,
                    score,
                    weightage.toString().toInt(),
                    section,
                    it.is_captured,
                    it.capture_image,
                    it.comment,
                    it.isUploaded
                )
            )
        }
        val auditQuestionSubmitrequest = AuditQuestionSubmitrequest(userId.toInt(), siteId, checklistResponse?.checklist_id, checklistResponse?.checklist_type,submissionList)
        val gson = Gson()
        val jsonData: String = gson.toJson(auditQuestionSubmitrequest)
        val body = RequestBody.create(MediaType.parse("text/plain"), jsonData.toString())

        Log.i("json formate", jsonData)
        // Connectivity is checked again with the view's context, so a connection lost after the
        // uploads still falls back to the local save.
        if (SilaUtils.isInternetConnectionAvailable(mView?.context!!))
            ApiManager.saveAuditSummary(
                authToken, body
            )
                .subscribe({ result ->
                    mView?.dismissProgress()
                    if (result.isSuccessful) {
                        // A refreshed token in the Authorization header is handed to the view to
                        // store.
                        if (result.headers().get("Authorization") != null) {
                            mView!!.saveAuthToken(result.headers().get("Authorization")!!)
                        }
                        mView?.showAuditSummaryResponse(result.body())
                        // After the server accepts the body, the local row is written with status
                        // 2 and showSummary true, so no offline message is shown.
                        saveOfflineAuditSummaryBody(
                            checklistResponse?.id!!, jsonData, 2, true
                        )
                    } else {
                        val error = ErrorUtils.parseError(result)
                        error?.let { GeneralErrorHandler(mView).onError(it) }
                    }

                }, GeneralErrorHandler(mView))
        else {
            // Offline the row gets status 0, and the view shows the offline message and a null
            // summary.
            saveOfflineAuditSummaryBody(
                checklistResponse?.id!!, jsonData, 0, false
            )
        }
    }

    private fun uploadCaptureImages(
        checklistResponse: AuditScoreChecklist,
        questionItem: ScoreQuestionItem,
        siteId: Int,
        context: Context, index: Int
    ) {
        val authToken = SharedPreferenceUtils.readString(context, "auth_token")
        val uri= Uri.parse(questionItem.image_path)
        // The content is copied into the app cache first so it can be sent as a File.
        val file: File? = storeImageInCache(uri,context)
        // An image that can no longer be read is reported, and nothing is uploaded for it.
        if (file == null) {
            mView?.dismissProgress()
            mView?.showError("Captured image not found. Please capture it again.")
            return
        }
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),file)
        val body = MultipartBody.Part.createFormData("asset", file?.name, requestFile)
        // The part is named asset; the URL in the response body then replaces capture_image for
        // this question.
        ApiManager.uploadQrcodeImages(authToken, body, checklistResponse.checklist_id!!, siteId)
            .subscribe({ result ->
                mView?.dismissProgress()
                if (result.isSuccessful){
                    // Reopening the gate before rerunning the loop lets the next pending question
                    // start; on failure the gate stays closed and the chain stops until
                    // saveCheckListSummary opens it again.
                    ischecklistImageUploaded=true
                    checklistData?.question_data?.get(index)?.capture_image= result?.body()?.url.toString()
                    checklistData?.question_data?.get(index)?.isUploaded=true
                    uploadImageLoop()
                }else{
                    val error = ErrorUtils.parseError(result)
                    error?.let { GeneralErrorHandler(mView).onError(it) }
                }
            }, GeneralErrorHandler(mView))

    }

    private fun storeImageInCache(imageUri: Uri,mcontext: Context): File? {
        try {
            // Open an input stream from the image URI
            val inputStream = mcontext.getContentResolver().openInputStream(imageUri)
            val cacheDir = File(mcontext.cacheDir, "employee")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // Only the last segment of the display name is used, so the file stays in cacheDir.
            val cachedFile =
                File(cacheDir.absolutePath + "/" + File(getFileNameFromUri(imageUri, mcontext)).name)
            if (!cachedFile.exists()) {
                cachedFile.createNewFile()
            }
            // FileOutputStream truncates, so a cached file with the same name is overwritten
            // rather than appended to.
            val outputStream = FileOutputStream(cachedFile)
            val buffer = ByteArray(1024)
            // read returns -1 at the end of the stream, which ends the loop; a null stream reads
            // as 0, leaving an empty file.
            var bytesRead: Int = inputStream?.read(buffer) ?: 0
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead)
                bytesRead = inputStream?.read(buffer) ?: 0
            }
            outputStream.close()
            inputStream?.close()
            return cachedFile
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getFileNameFromUri(imageUri: Uri, mcontext: Context): String {

        // Random fallback name, used when the URI can't be queried
        var fileName = UUID.randomUUID().toString() + ".jpg"
        val cursor: Cursor? =
            mcontext.getContentResolver().query(imageUri, null, null, null, null)
        if (cursor != null) {
            // Only the first row's DISPLAY_NAME is used.
            cursor.moveToFirst()
            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            cursor.close()
        }
        return fileName
    }

    private fun getScore(questionType: Int, score: String?): String {
        // Types 0 and 1 always score "0"; for other types a null or empty score becomes "0", while
        // type 2 with "7" keeps "7".
        return if (questionType==0 || questionType==1) "0" else if (score.isNullOrEmpty()) "0" else score
    }



    override fun saveOfflineAuditSummaryBody(
        id: Int, jsonBody: String, syncStatus: Int, showSummary: Boolean
    ) {
        val c = Calendar.getInstance()
        // Only the local day is kept, in yyyy-MM-dd form.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c.time)

        mView?.dismissProgress()
        // Without a view there is no DbManager, and nothing is saved.
        val dbManager = mView?.let { DbManager(it.context) }
        var checkListData = dbManager?.getAuditChecklistFromDb(id)
        // An existing row for this id is updated in place; otherwise a new row is filled with the
        // same fields before saving.
        if (checkListData != null) {
            checkListData.id = id
            checkListData.checklistAnswer = jsonBody
            checkListData.syncStatus = syncStatus
            checkListData.timestamp = formattedDate
            dbManager?.saveAuditCheckListAnswer(checkListData)
            // The offline message and the null summary appear only when showSummary is false,
            // which is the offline path.
            if (!showSummary)
                mView?.showMessage("Saved Audit Checklist Offline Successfully.")
            if (!showSummary)
                mView?.showAuditSummaryResponse(null)
        } else {
            checkListData = ChecklistResponseTable()
            checkListData.id = id
            checkListData.checklistAnswer = jsonBody
            checkListData.syncStatus = syncStatus
            checkListData.timestamp = formattedDate
            dbManager?.saveAuditCheckListAnswer(checkListData)
            if (!showSummary)
                mView?.showMessage("Saved Audit Checklist Offline Successfully.")
            if (!showSummary)
                mView?.showAuditSummaryResponse(null)

        }
    }


}
