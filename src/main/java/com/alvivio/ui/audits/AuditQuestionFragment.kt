/*
 * Shows one audit checklist question, picked by its 1-based number from the shared list, and
 * writes the answer, comment, score and captured photo straight onto that question object. Type 2
 * questions offer a list of choices through AuditAnswerAdapter, which reports picks back through
 * onAuditAnswerSelection. Other types use a text field. Save copies the input onto the question.
 * Next and Submit only go ahead once a saved answer exists and any required photo is attached.
 * Upload checks permissions, opens CameraActivity, and compressImage shrinks, rotates and
 * timestamps the returned file, then either sends it through the presenter or, offline, keeps its
 * MediaStore URL on the question.
 */
package com.alvivio.ui.audits

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreQuestionItem
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.CameraActivity
import com.alvivio.ui.createticket.CreateTicketFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Edits land on the ScoreQuestionItem taken from questionList itself, so any holder of the same
 * list sees saved answers, scores and image paths without a separate result being passed back.
 */
class AuditQuestionFragment(
    var questionList: List<ScoreQuestionItem>,
    var qNo: Int,
    var isLastQuestion: Boolean,
    val onClickListnner: OnQuestionClickListerner,
    public var data: AuditScoreChecklist?,
    val siteId: Int
) : BaseMvpFragment<AuditQuestionContract.View, AuditQuestionContract.Presenter>(),
    AuditAnswerAdapter.OnAuditAnswerSelectedListener,
    AuditQuestionContract.View {

    /**
     * uploadCaptureImage is called on this presenter from compressImage, and its result comes back
     * through getUploadResponse.
     */
    override var mPresenter: AuditQuestionContract.Presenter = AuditQuestionPresenter()

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this(listOf(ScoreQuestionItem()), 1, false, object : OnQuestionClickListerner {
        override fun onClickNext(position: Int) {}
    }, null, 0)

    private lateinit var mAnswerAdapter: AuditAnswerAdapter
    private var currentPhotoPath: String = ""
    private var selectedAnswer: String = ""
    /**
     * Evaluated at construction, so qNo must lie in 1..questionList.size. For example, qNo 3 reads
     * index 2, and the no-argument constructor's list of one with qNo 1 reads index 0.
     */
    private var question: ScoreQuestionItem = questionList.get(qNo - 1)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audit_question, container, false)
    }


    /**
     * Storing the server URL in capture_image is what makes isCaptureRequired turn false after an
     * online upload, which unblocks Save, Next and Submit.
     */
    override fun getUploadResponse(body: UploadImageResponse?) {
        question.capture_image = body?.url.toString()
    }

    /**
     * Intentionally empty; the offline case is handled inside compressImage by keeping the
     * MediaStore URL on the question.
     */
    override fun showOfflineData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: the AuditChecklistFragment
        // holding it closes itself.
        if (savedInstanceState != null) return
        // Both steps look up views with requireView(), so they must run here and not earlier in
        // the lifecycle.
        setUpView()
        setupListener()
    }

    private fun setupListener() {
        requireView().findViewById<AppCompatButton>(R.id.btn_createTicket)
            .setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("ticket_type", 2)
                // The `!!` makes this click throw when data is null, so a ticket can only be
                // started for a question opened with a checklist.
                bundle.putInt("site_id", data?.site_id!!)
                bundle.putString("site_code", data?.site_code)
                val createTicketFragment = CreateTicketFragment(
                    null, requireView().findViewById<AppCompatButton>(R.id.btn_createTicket),
                    0, this.question
                )
                createTicketFragment.setArguments(bundle)
                parentActivity.addHomeFragment(createTicketFragment)
            }
    }

    private fun setUpQuestion() {
        requireView().findViewById<RecyclerView>(R.id.rv_answers).layoutManager =
            LinearLayoutManager(requireContext())
        mAnswerAdapter = (AuditAnswerAdapter(this))
        requireView().findViewById<RecyclerView>(R.id.rv_answers).adapter = mAnswerAdapter
        mAnswerAdapter.previousAnswer(question.answer?:"")
        mAnswerAdapter.setAnswersData(question.dropdown_values?.toMutableList())
        // A question whose ticket already exists hides the button, so a second ticket cannot be
        // started from this screen.
        if (question.isTicketCreated) {
            requireView().findViewById<AppCompatButton>(R.id.btn_createTicket).visibility = View.GONE
        }
    }

    private fun setUpView() {
        // Type 2 shows the choice list and hides the text input. Any other type does the reverse
        // and refills the text field with the saved answer.
        if (question.question_type == 2) {
            setUpQuestion()
            requireView().findViewById<RecyclerView>(R.id.rv_answers).visibility =
                View.VISIBLE
            requireView().findViewById<TextInputLayout>(R.id.answer_layout).visibility =
                View.GONE

        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_answers).visibility =
                View.GONE
            requireView().findViewById<TextInputLayout>(R.id.answer_layout).visibility =
                View.VISIBLE
            val editText = requireView().findViewById<AppCompatEditText>(R.id.et_answer)
            editText.setText(question.answer)
        }
        // The title is built from the 1-based number, e.g. qNo 3 with text "Is the exit clear?"
        // gives "Q3. Is the exit clear?".
        requireView().findViewById<AppCompatTextView>(R.id.tv_question)
            .setText('Q'.toString() + qNo.toString() + ". " + question.question)

        if (isLastQuestion)
            requireView().findViewById<AppCompatButton>(R.id.bt_next).visibility =
                View.GONE

        requireView().findViewById<AppCompatButton>(R.id.bt_next).setOnClickListener {
            // Checks question.answer, which only Save sets, so typing or picking without pressing
            // Save still shows the error.
            if (question.answer.isNullOrEmpty()) {
                enableerrorMessage("*Please click save button")
            } else if (isCaptureRequired()) {
                alertDialog("Please capture a image and save!", getString(R.string.button_ok), "", {})
            } else {
                // Passes the current 1-based number; the listener decides which page comes next.
                onClickListnner.onClickNext(qNo)
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.bt_upload).setOnClickListener {
            checkStoragePermission()
        }
        requireView().findViewById<AppCompatButton>(R.id.bt_save).setOnClickListener {
            saveChecklistAnswers()
        }

        // Upload stays at its layout default unless the question demands a photo.
        if (question.is_captured==1){
            requireView().findViewById<AppCompatButton>(R.id.bt_upload).visibility = View.VISIBLE
        }
        // Submit's visibility follows the list size, while saveChecklistAnswers enables it based
        // on isLastQuestion. It starts greyed out and disabled until a save succeeds.
        if (questionList.size == qNo) {
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).isClickable = false
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).alpha = .5f
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).isEnabled = false
        } else {
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).visibility =
                View.GONE
        }

        requireView().findViewById<AppCompatButton>(R.id.bt_submit).setOnClickListener {
            parentActivity.addHomeFragment(AuditChecklistSummaryFragment(data, siteId))
        }
    }

    /**
     * Validates the current input, writes the answer and comment onto the question, and on the
     * last question enables Submit when nothing is missing.
     */
    private fun saveChecklistAnswers() {
        // For type 2, selectedAnswer is only set by onAuditAnswerSelection. A previously stored
        // answer therefore still needs a fresh pick on this view before Save accepts it.
        val answer =
            if (question.question_type == 2) selectedAnswer else requireView().findViewById<AppCompatEditText>(
                R.id.et_answer
            ).text.toString()

        if (answer.isNotEmpty()) {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvError).visibility == View.VISIBLE) {
                disableErrormessage()
            }
            // While a required photo is missing, neither answer nor comment is written, so Next
            // keeps failing its first check.
            if (isCaptureRequired()) {
                Toast.makeText(requireContext(), "Capture a image", Toast.LENGTH_SHORT).show()
                alertDialog(
                    "Capture a image and save!",
                    getString(R.string.button_ok), "", {}
                )
            } else {
                Toast.makeText(requireContext(), "Saved", Toast.LENGTH_SHORT).show()
                question.answer = answer
                val comment =
                    requireView().findViewById<AppCompatEditText>(R.id.et_commentTv).text.toString()
                question.comment = if (comment.isEmpty()) "" else comment
            }
        } else {
            val message =
                if (question.question_type == 2) "*Please select answer" else "*Please enter answer"
            alertDialog(message, getString(R.string.button_ok), "", {})
            enableerrorMessage(message)
        }

        // Runs after either branch. Submit is enabled only when the input was non-empty and no
        // photo is still owed, which matches the case where the answer was actually stored.
        if (isLastQuestion && answer != "" && !isCaptureRequired()) {
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).isClickable = true
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).alpha = 1f
            requireView().findViewById<AppCompatButton>(R.id.bt_submit).isEnabled = true
        }
    }

    private fun checkStoragePermission() {
        // All three permissions must already be granted to open the camera directly. Otherwise
        // they are requested together with request code 12.
        val isPermissionGranted = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED

        if (isPermissionGranted) {
            openCamera()
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                12
            )
        }
    }

    private fun openCamera() {
        val intent = Intent(requireContext(), CameraActivity::class.java)
        // Request code 123 is the value onActivityResult matches to route the result into
        // onCameraResult.
        startActivityForResult(intent, 123)
    }

    private fun isCaptureRequired(): Boolean {
        return question.is_captured == 1 && question.capture_image.isNullOrEmpty()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other codes or a cancelled capture are ignored. Any exception while
        // processing the photo is printed and dropped, leaving the screen open.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            try {
                onCameraResult(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onCameraResult(data: Intent?) {
        // The "image_uri" extra is treated as a filesystem path. Its last segment is shown in
        // fileNameTv, and the full path is handed to compressImage.
        val imageUri = data?.getStringExtra("image_uri")
        imageUri?.let {
            currentPhotoPath = it
        }
        imageUri?.let {
            val file = File(currentPhotoPath)
            val fileName = file.getName()
            requireView().findViewById<AppCompatTextView>(R.id.fileNameTv).setText(fileName)
            val absolutePath = file.getAbsolutePath()
            compressImage(absolutePath)
        }

    }

    private fun enableerrorMessage(message: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tvError).setText(message)
        requireView().findViewById<AppCompatTextView>(R.id.tvError).visibility = View.VISIBLE
    }

    private fun disableErrormessage() {
        requireView().findViewById<AppCompatTextView>(R.id.tvError).setText("")
        requireView().findViewById<AppCompatTextView>(R.id.tvError).visibility = View.GONE
    }


    /**
     * Reads only the bounds first, picks target dimensions and a sample size, decodes the smaller
     * bitmap, then draws it scaled into a target-sized canvas. It returns the path of the JPEG it
     * writes to the cache.
     */
    fun compressImage(filePath: String): String {
        var scaledBitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeFile(filePath, options)
        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
        //max Height and width values of the compressed image is taken as 816x612
        val maxHeight = 816.0f
        val maxWidth = 612.0f
        // Example for a 4000x3000 photo: 4000/3000 as Int gives 1, which is above 0.75, so the
        // width branch gives 612 wide and about 459 high. A 3000x4000 photo gives 0, so the height
        // branch gives 816 high and about 612 wide.
        var imgRatio = (actualWidth / actualHeight).toFloat()
        val maxRatio = maxWidth / maxHeight
        //width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight
                actualWidth = (imgRatio * actualWidth).toInt()
                actualHeight = maxHeight.toInt()
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth
                actualHeight = (imgRatio * actualHeight).toInt()
                actualWidth = maxWidth.toInt()
            } else {
                actualHeight = maxHeight.toInt()
                actualWidth = maxWidth.toInt()
            }
        }
        //setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize =
            calculateInSampleSize(options, actualWidth, actualHeight)
        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false
        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true
        options.inInputShareable = true
        // A 16 KB scratch buffer is handed to the decoder for this decode.
        options.inTempStorage = ByteArray(16 * 1024)
        try {
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        try {
            scaledBitmap =
                Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        // After the second decode, outWidth and outHeight hold the sampled size. For the 4000x3000
        // case sampled by 7 (about 571 wide), ratioX is about 612/571, so the drawing is stretched
        // around the centre to fill the canvas.
        val ratioX = actualWidth / options.outWidth.toFloat()
        val ratioY = actualHeight / options.outHeight.toFloat()
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
        val canvas = scaledBitmap?.let { Canvas(it) }
        canvas?.setMatrix(scaleMatrix)
        canvas?.drawBitmap(
            bmp, middleX - bmp.getWidth() / 2,
            middleY - bmp.getHeight() / 2, Paint(Paint.FILTER_BITMAP_FLAG)
        )
        //check the rotation of the image and display it properly
        val exif: ExifInterface
        try {
            exif = ExifInterface(filePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 0
            )
            Log.d("EXIF", "Exif: $orientation")
            val matrix = Matrix()
            // EXIF orientation 6, 3 and 8 map to rotations of 90, 180 and 270 degrees. Any other
            // value, including the default 0, leaves the matrix as identity.
            if (orientation == 6) {
                matrix.postRotate(90f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 3) {
                matrix.postRotate(180f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 8) {
                matrix.postRotate(270f)
                Log.d("EXIF", "Exif: $orientation")
            }
            // Produces a rotated copy; for 90 and 270 degrees the width and height swap, e.g.
            // 612x459 becomes 459x612.
            scaledBitmap = Bitmap.createBitmap(
                scaledBitmap!!, 0, 0,
                scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                true
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val out: FileOutputStream?
        val filename = getFilename()
        try {
            out = FileOutputStream(filename)
            //write the compressed bitmap at the destination specified by filename.
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, out)

            val byteArrayOutputStream = ByteArrayOutputStream()
            val timestampedImage = SilaUtils.printTimeStampOnImage(scaledBitmap)
            timestampedImage?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            // insertImage returns the new image's content URL as a string, or null if the insert
            // fails.
            val imgUrl = MediaStore.Images.Media.insertImage(
                requireContext().contentResolver,
                timestampedImage,
                System.currentTimeMillis().toString(),
                null
            )

            // Online, the MediaStore image is copied to a cache file and sent as the "asset" part
            // with the checklist id, site id and stored auth token. capture_image is filled later
            // by getUploadResponse.
            if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
                question.image_path = imgUrl
                val imageUri = Uri.parse(imgUrl)
                var imageFile = storeImageInCache(imageUri)
                val requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
                val fileData =
                    MultipartBody.Part.createFormData("asset", imageFile.getName(), requestBody)
                mPresenter.uploadCaptureImage(
                    fileData,
                    data?.checklist_id!!,
                    siteId,
                    SharedPreferenceUtils.readString(requireContext(), "auth_token")
                )
            } else {
                // Offline, capture_image is set at once, so isCaptureRequired passes right away.
                // isUploaded false flags the image as still to be sent.
                question.image_path = imgUrl
                question.capture_image = imgUrl
                question.isUploaded = false
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return filename
    }

    /**
     * Copies the content at uri into cache/employee in 1 KB chunks. An existing file with the same
     * name is truncated and overwritten, and a null stream leaves an empty file.
     */
    private fun storeImageInCache(uri: Uri): File {
        val inputStream: InputStream? = requireContext().contentResolver.openInputStream(uri)

        val cacheDir: File = File(requireContext().getCacheDir(), "employee")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // Only the last segment of the display name is used, so the file stays in cacheDir.
        val imageFile: File = File(cacheDir.absolutePath + "/" + File(getFileNameFromUri(uri)).name)
        if (!imageFile.exists()) {
            imageFile.createNewFile()
        }

        val outputStream: OutputStream = FileOutputStream(imageFile)
        val buffer: ByteArray = ByteArray(1024)
        // read returns -1 at end of stream, which the `> 0` test ends on, as it does for the 0
        // used when no stream opened.
        var length: Int = inputStream?.read(buffer) ?: 0
        while (length > 0) {
            outputStream.write(buffer, 0, length)
            length = inputStream?.read(buffer) ?: 0
        }
        outputStream.close()
        inputStream?.close()

        return imageFile
    }

    /**
     * The random UUID name is used only when the query returns no cursor. Otherwise the provider's
     * display name replaces it.
     */
    private fun getFileNameFromUri(uri: Uri): String {
        var fileName: String = UUID.randomUUID().toString() + ".jpg"
        val cursor: Cursor? = requireContext().contentResolver.query(uri, null, null, null, null)

        if (cursor != null) {
            cursor.moveToFirst()
            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            cursor.close()
        }

        return fileName
    }


    /**
     * Files go directly in the app cache directory, named by the current millisecond, so two calls
     * in the same millisecond return the same path.
     */
    fun getFilename(): String {
        val file = File(requireContext().cacheDir, "")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + "/" + System.currentTimeMillis() + ".jpg"
    }

    /**
     * Example: 4000x3000 with a target of 612x459 gives round(6.54) = 7 for both ratios.
     * 12,000,000 / 49 ≈ 244,898 is under the cap of 612*459*2 = 561,816, so 7 is returned. The
     * loop only raises the value until the decoded pixel count is at most twice the target's.
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }

    /**
     * The answer is only held for the next Save, but a non-empty score is written to the question
     * immediately, even if Save is never pressed. An empty score keeps the previous one.
     */
    override fun onAuditAnswerSelection(position: Int, answer: String, selectedOptionScore: String) {
        selectedAnswer = answer
        if (selectedOptionScore.length > 0) {
            question.score = selectedOptionScore
        }
    }

    /**
     * onClickNext receives the current question's 1-based number, not an index into questionList.
     */
    interface OnQuestionClickListerner {
        fun onClickNext(position: Int)
    }

}
