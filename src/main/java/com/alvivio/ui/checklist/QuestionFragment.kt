/*
 * Shows one checklist question, collects its answer, comment and optional photo, and checks them
 * before moving on. Answers are written into a ChecklistQuestion taken from the parcelled
 * ChecklistResponse, and the same response goes to the summary screen on Submit. Photos come from
 * CameraActivity after a storage and camera permission check. They are then either uploaded
 * through QuestionPresenter, whose callback sets capture_image, or kept as a local uri. Both Next
 * and Submit go through saveAnswer first and do nothing when it fails.
 */
package com.alvivio.ui.checklist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.CameraActivity
import com.alvivio.ui.createticket.ChecklistSummaryFragment
import com.alvivio.ui.createticket.CreateTicketFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.alvivio.model.ChecklistQuestion
import com.alvivio.model.ChecklistResponse

/**
 * The annotation applies to CAMERA_REQUEST. Both request codes are package-level, so inside
 * QrHomeFragment its private CAMERA_REQUEST of 11 takes precedence over this 13.
 */
@Suppress("NAME_SHADOWING")

const val CAMERA_REQUEST = 13
const val STORAGE_REQUEST = 12

/**
 * One QR checklist question, the 1-based qNo of checklistResponse.question_data. The answer, comment
 * and photo are written straight into that ChecklistQuestion; Next hands qNo to the listener, and
 * Submit on the last question opens ChecklistSummaryFragment.
 */
class QuestionFragment() : BaseMvpFragment<QuestionContract.View, QuestionContract.Presenter>(),
    QuestionContract.View, AnswerAdapter.OnAnswerSelectedListener {

    /**
     * The question's data is kept in the arguments, so that a fragment the system recreates has it
     * too; the listener is the parent ChecklistFragment, found again as parentFragment.
     */
    constructor(checklistId: Int, checklistResponse: ChecklistResponse, qNo: Int, isLast: Boolean,
                listener: OnOperationsClickListerner, subLocationId: Int) : this() {
        arguments = Bundle().apply {
            putInt("checklist_id", checklistId); putParcelable("checklist_response", checklistResponse)
            putInt("q_no", qNo); putBoolean("is_last", isLast); putInt("sub_location_id", subLocationId)
        }
    }

    /**
     * Each getter reads the Bundle again on every access, and requireArguments throws for a
     * fragment that was never given arguments. The !! on checklist_response throws if that key is
     * missing.
     */
    val checklistId: Int get() = requireArguments().getInt("checklist_id")
    val checklistResponse: ChecklistResponse get() = requireArguments().getParcelable("checklist_response")!!
    val qNo: Int get() = requireArguments().getInt("q_no")
    val isLast: Boolean get() = requireArguments().getBoolean("is_last")
    /**
     * The cast throws when the parent fragment does not implement OnOperationsClickListerner, and
     * also when there is no parent fragment.
     */
    val listener: OnOperationsClickListerner get() = parentFragment as OnOperationsClickListerner
    val subLocationId: Int get() = requireArguments().getInt("sub_location_id")

    override var mPresenter: QuestionContract.Presenter = QuestionPresenter()
    /**
     * qNo is 1-based, so question 1 maps to index 0, and a qNo of 0 or one past the list size
     * throws. The lazy value caches this one object, so every later edit goes to it.
     */
    private val question: ChecklistQuestion by lazy { checklistResponse.question_data[qNo - 1] }
    /**
     * Set only by the adapter callback. It stays null until the user taps a dropdown value, and in
     * that case saveAnswer falls back to the stored answer.
     */
    private var selectedAnswer: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_question, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For example, for qNo 3 the label reads "Q3. " followed by the question text.
        view.findViewById<AppCompatTextView>(R.id.tv_question).text = "Q$qNo. ${question.question}"
        // Type 2 is answered from its dropdown values, any other type in a text field.
        if (question.question_type == 2) {
            val answerAdapter = AnswerAdapter(this)
            view.findViewById<RecyclerView>(R.id.rv_answers).layoutManager = LinearLayoutManager(requireContext())
            view.findViewById<RecyclerView>(R.id.rv_answers).adapter = answerAdapter
            answerAdapter.previousAnswer(question.answer)
            answerAdapter.setAnswersData(question.dropdown_values)
            view.findViewById<TextInputLayout>(R.id.answer_layout).visibility = View.GONE
        } else {
            view.findViewById<RecyclerView>(R.id.rv_answers).visibility = View.GONE
            view.findViewById<AppCompatEditText>(R.id.et_answer).setText(question.answer)
        }
        view.findViewById<AppCompatEditText>(R.id.et_commentTv).setText(question.comment)
        // The upload button appears only when is_captured is 1, the same flag that makes
        // saveAnswer require a photo.
        view.findViewById<AppCompatButton>(R.id.bt_upload).visibility = if (question.is_captured == 1) View.VISIBLE else View.GONE
        view.findViewById<AppCompatButton>(R.id.bt_upload).setOnClickListener { checkStoragePermission() }
        // Once a ticket exists for this question, its create button stays hidden, and the button
        // view itself is handed to CreateTicketFragment.
        if (question.isTicketCreated) view.findViewById<AppCompatButton>(R.id.btn_createTicket).visibility = View.GONE
        view.findViewById<AppCompatButton>(R.id.btn_createTicket).setOnClickListener {
            val createTicketFragment = CreateTicketFragment(question, view.findViewById(R.id.btn_createTicket), subLocationId)
            createTicketFragment.arguments = Bundle().apply { putInt("ticket_type", 1) }
            parentActivity.addHomeFragment(createTicketFragment)
        }
        // Exactly one of Next and Submit is visible, chosen by isLast.
        view.findViewById<AppCompatButton>(R.id.bt_next).visibility = if (isLast) View.GONE else View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.bt_submit).visibility = if (isLast) View.VISIBLE else View.GONE
        view.findViewById<AppCompatButton>(R.id.bt_next).setOnClickListener {
            // Reports this question's own qNo, not the next one, and leaves moving on to the
            // listener.
            if (saveAnswer()) listener.onClickNext(qNo)
        }
        view.findViewById<AppCompatButton>(R.id.bt_submit).setOnClickListener {
            if (saveAnswer()) parentActivity.addHomeFragment(ChecklistSummaryFragment(checklistResponse))
        }
    }

    /**
     * Stores the answer and comment when an answer is given and any photo the question asks for
     * is there; otherwise says what is missing and returns false.
     */
    private fun saveAnswer(): Boolean {
        // For type 2, a tap in this view wins over the stored answer; for example, with "Yes"
        // stored and no tap, "Yes" is saved again. Text types read the field, which onViewCreated
        // filled with the stored answer.
        val answer = if (question.question_type == 2) selectedAnswer ?: question.answer
            else requireView().findViewById<AppCompatEditText>(R.id.et_answer).text.toString()
        val tvError = requireView().findViewById<AppCompatTextView>(R.id.tvError)
        // Only a zero-length answer fails, so an answer made of spaces passes.
        if (answer.isEmpty()) {
            tvError.text = if (question.question_type == 2) "*Please select answer" else "*Please enter answer"
            tvError.visibility = View.VISIBLE
            return false
        }
        // capture_image is filled by the upload response or, when offline, by the local uri, so an
        // empty value means no photo has been recorded yet.
        if (question.is_captured == 1 && question.capture_image.isEmpty()) {
            alertDialog("Please capture a image and save!", getString(R.string.button_ok), "", {})
            return false
        }
        // Answer and comment reach the question only after both checks pass, so a failed check
        // leaves the stored values unchanged.
        tvError.visibility = View.GONE
        question.answer = answer
        question.comment = requireView().findViewById<AppCompatEditText>(R.id.et_commentTv).text.toString()
        return true
    }

    /**
     * Requests read storage, camera and write storage together, and opens CameraActivity only when
     * all three are granted, either here or in onRequestPermissionsResult.
     */
    private fun checkStoragePermission() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            startActivityForResult(Intent(requireContext(), CameraActivity::class.java), CAMERA_REQUEST)
        } else {
            requestPermissions(permissions, STORAGE_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any denial, or an empty result from an interrupted request, does nothing, so the user
        // has to tap upload again.
        if (requestCode == STORAGE_REQUEST && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startActivityForResult(Intent(requireContext(), CameraActivity::class.java), CAMERA_REQUEST)
        }
    }

    /**
     * CameraActivity returns the photo's file path as "image_uri". Online it is uploaded at once and
     * the server's url becomes capture_image; offline the local uri stands in until the sync
     * uploads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("image_uri")
        if (requestCode != CAMERA_REQUEST || resultCode != Activity.RESULT_OK || path == null) return
        val file = File(path)
        requireView().findViewById<AppCompatTextView>(R.id.fileNameTv).text = file.name
        question.image_path = Uri.fromFile(file).toString()
        if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
            // The whole file is sent as the "asset" form field under its own file name.
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            mPresenter.uploadCaptureImage(MultipartBody.Part.createFormData("asset", file.name, requestBody),
                checklistId, checklistResponse.site_id, SharedPreferenceUtils.readString(requireContext(), "auth_token"))
        } else {
            // Offline, capture_image holds the same local uri and isUploaded is set to false,
            // while the online branch leaves isUploaded as it was.
            question.capture_image = question.image_path
            question.isUploaded = false
        }
    }

    /**
     * Until this response arrives, capture_image keeps its earlier value, so Next right after a
     * capture can still fail the photo check.
     */
    override fun getUploadResponse(body: UploadImageResponse?) {
        question.capture_image = body?.url.toString()
    }

    /**
     * The position is ignored, and only the value text is kept.
     */
    override fun onAnswerSelection(position: Int, answer: String) {
        selectedAnswer = answer
    }

    override fun showOfflineData() {
    }

    /**
     * Called with the current question's number, and only after its answer has been saved.
     */
    interface OnOperationsClickListerner {
        fun onClickNext(qNo: Int)
    }
}
