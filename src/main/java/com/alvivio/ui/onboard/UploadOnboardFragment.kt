/*
 * Collects the last onboarding step's answers into the EmployeeOnboardingDetails object passed in
 * as data. When the view is created, the fragment asks the presenter for banks and relations,
 * connects each document field to a camera, gallery or signature picker, and prefills values from
 * employeeData when that is present. Picked images come back through onActivityResult and go to
 * setImage, which stores the uri on data. validateuploadDetails is the exit check: it tests the
 * fields in a fixed order, shows the first problem, and copies the typed bank and nominee values
 * into data only when every check passes.
 */
package com.alvivio.ui.onboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.alvivio.R
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.CheckUpload
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.CameraActivity
import com.alvivio.utils.SharedPreferenceUtils
import java.io.File

/**
 * This is the request code for the signature screen; it must differ from CAMERA_REQUEST and
 * GALLERY_REQUEST so that onActivityResult can tell the three results apart.
 */
const val REQUEST_SIGNATURE = 222

/**
 * The last step: bank details, nominee, document photos and signature. Each picked image is kept
 * as a uri in data and listed in upload_img_list, so the presenter uploads it on submit.
 */
class UploadOnboardFragment(var data: EmployeeOnboardingDetails? = null, var employeeData: EmployeeDetailsResponse? = null) :
    BaseMvpFragment<UploadOnboardContract.View, UploadOnboardContract.Presenter>(),
    UploadOnboardContract.View {

    override var mPresenter: UploadOnboardContract.Presenter = UploadOnboardPresenter()
    private lateinit var bankAdapter: BankSelectionAutoCompleteAdapter
    private lateinit var releationAdapter: ReleationSelectionAutoCompleteAdapter
    /**
     * bankId and relationId stay null until a dropdown item is picked or a prefill sets them, and
     * showErrorMessage treats null as "not selected".
     */
    private var bankId: Int? = null
    private var relationId: Int? = null
    /**
     * The camera and gallery results do not say which field they were for, so the chosen image
     * type is kept here across that round trip.
     */
    private var selectedImageType = 0
    private val CAMERA_REQUEST = 123
    private val GALLERY_REQUEST = 124

    // Image types as EmployeeOnboardPresenter reads them, with the field that shows each.
    private val imageViews = mapOf(1 to R.id.tv_passbook, 2 to R.id.tv_aadhar_img, 3 to R.id.tv_pan_img,
        4 to R.id.tv_emp_photo, 5 to R.id.tv_induction_form, 6 to R.id.tv_signature)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_onboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without its data: the activity builds the steps anew.
        if (data == null) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
            return
        }
        val token = SharedPreferenceUtils.readString(requireContext(), "auth_token")
        mPresenter.getBankdetails(token, 10, 1)
        // The dropdown adapters are built only in the matching callbacks, and the relation
        // callback also fills in the prefilled relation name.
        mPresenter.getAllEmployeeReleations(token)
        imageViews.forEach { (type, id) ->
            requireView().findViewById<AppCompatTextView>(id).setOnClickListener {
                // Type 6 opens the signature screen instead of the camera or gallery chooser.
                if (type == 6) {
                    startActivityForResult(Intent(requireContext(), DigitalSignatureActivity::class.java), REQUEST_SIGNATURE)
                } else {
                    chooseImage(type)
                }
            }
        }
        requireView().findViewById<RadioGroup>(R.id.accTypeGroup).setOnCheckedChangeListener { _, id ->
            when (id) {
                // A value of 1 means savings and 2 means current; the unselected state 0 is what
                // showErrorMessage reports as "Select Account Type".
                R.id.accSavings -> data?.acc_type = 1
                R.id.accCurrent -> data?.acc_type = 2
            }
        }
        // This runs after the radio listener is set, so its RadioGroup.check call fires that
        // listener and writes acc_type into data as well.
        populateEmployeeDetails()
    }

    private fun chooseImage(imageType: Int) {
        selectedImageType = imageType
        // A result equal to BaseMvpActivity.OK opens CameraActivity, and any other result opens
        // the gallery picker for images.
        alertDialog("Add the document from", "Camera", "Gallery", { result ->
            if (result == BaseMvpActivity.OK) {
                startActivityForResult(Intent(requireContext(), CameraActivity::class.java), CAMERA_REQUEST)
            } else {
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                galleryIntent.type = "image/*"
                startActivityForResult(galleryIntent, GALLERY_REQUEST)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled or empty result is ignored, so any image picked earlier stays in place.
        if (resultCode != Activity.RESULT_OK || intent == null) return
        when (requestCode) {
            // The camera hands back a file path, the gallery a content uri, the signature a file
            // name in filesDir.
            CAMERA_REQUEST -> intent.getStringExtra("image_uri")?.let { setImage(selectedImageType, Uri.fromFile(File(it)).toString()) }
            GALLERY_REQUEST -> intent.data?.let { setImage(selectedImageType, it.toString()) }
            REQUEST_SIGNATURE -> intent.getStringExtra("signature")?.let {
                // A signature is always stored as type 6, whatever selectedImageType holds.
                setImage(6, Uri.fromFile(File(requireContext().filesDir, it)).toString())
            }
        }
    }

    private fun setImage(imageType: Int, uri: String) {
        when (imageType) {
            1 -> data?.passbook_cheque = uri
            2 -> data?.aadhar_img = uri
            3 -> data?.pan_img = uri
            4 -> data?.emp_photos = uri
            5 -> data?.induction_form_img = uri
            6 -> data?.signature = uri
        }
        // Removing entries before adding one keeps a single entry per type; for example, picking
        // the PAN image twice leaves one CheckUpload(false, 3).
        data?.upload_img_list?.removeAll { it.imageType == imageType }
        data?.upload_img_list?.add(CheckUpload(false, imageType))
        // Only the file name is shown, so a uri ending in /sig.png shows "sig.png".
        requireView().findViewById<AppCompatTextView>(imageViews[imageType]!!).text = Uri.parse(uri).lastPathSegment
    }

    /**
     * Returns the first failed check in this order, or an empty string when everything passes;
     * validateuploadDetails relies on that empty string.
     */
    private fun showErrorMessage(): String {
        return if (bankId == null) {
            "Select Bank"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_acc_no).text.toString().isEmpty()) {
            "Enter Account Number"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_ifsc).text.toString().isEmpty()) {
            "Enter IFSC Code"
        } else if (data?.acc_type == 0) {
            "Select Account Type"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_nominee_name).text.toString().isEmpty()) {
            "Enter Nominee Name"
        } else if (relationId == null) {
            "Select Nominee Relation"
        } else if (data?.emp_photos.isNullOrEmpty()) {
            "Add Employee Photo"
        } else if (data?.signature.isNullOrEmpty()) {
            "Add Signature"
        } else {
            ""
        }
    }

    /**
     * On success, bank_name receives the bank id as text and nominee_relation receives the
     * relation id as text, not their display names.
     */
    fun validateuploadDetails(): Boolean {
        val errorMessage = showErrorMessage()
        return if (errorMessage.isEmpty()) {
            data?.bank_name = bankId.toString()
            data?.acc_no = requireView().findViewById<AppCompatEditText>(R.id.tv_acc_no).text.toString()
            data?.bank_ifsc_code = requireView().findViewById<AppCompatEditText>(R.id.tv_ifsc).text.toString()
            data?.nominee_name = requireView().findViewById<AppCompatEditText>(R.id.tv_nominee_name).text.toString()
            data?.nominee_relation = relationId.toString()
            true
        } else {
            alertDialog(errorMessage, getString(android.R.string.ok), "", {}, false)
            false
        }
    }

    // Prefills a request sent before; its images are already on the server and stay as they are.
    private fun populateEmployeeDetails() {
        val previous = employeeData?.data ?: return
        // With no previous id, onboard_id becomes 0.
        data?.onboard_id = previous.id ?: 0
        // Only the first bank entry of the earlier request is used.
        previous.bank_name.firstOrNull()?.let {
            bankId = it.id
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.bank_selection_tv).setText(it.bank_name)
        }
        requireView().findViewById<AppCompatEditText>(R.id.tv_acc_no).setText(previous.acc_no)
        requireView().findViewById<AppCompatEditText>(R.id.tv_ifsc).setText(previous.bank_ifsc_code)
        when (previous.acc_type) {
            "1" -> requireView().findViewById<RadioGroup>(R.id.accTypeGroup).check(R.id.accSavings)
            "2" -> requireView().findViewById<RadioGroup>(R.id.accTypeGroup).check(R.id.accCurrent)
        }
        requireView().findViewById<AppCompatEditText>(R.id.tv_nominee_name).setText(previous.nominee_name)
        // The relation's name is not set here; getEmployeeReleationsresponse looks this id up in
        // the relation list and shows the match.
        relationId = previous.nominee_relation
        // The list order follows the image types 1 to 6, so index + 1 is the type. Unlike
        // setImage, these entries are not added to upload_img_list.
        listOf(previous.passbook_cheque, previous.aadhar_img, previous.pan_img, previous.emp_photos,
            previous.induction_form_img, previous.signature).forEachIndexed { index, url ->
            if (!url.isNullOrEmpty()) {
                when (index + 1) {
                    1 -> data?.passbook_cheque = url
                    2 -> data?.aadhar_img = url
                    3 -> data?.pan_img = url
                    4 -> data?.emp_photos = url
                    5 -> data?.induction_form_img = url
                    6 -> data?.signature = url
                }
                requireView().findViewById<AppCompatTextView>(imageViews[index + 1]!!).text = Uri.parse(url).lastPathSegment
            }
        }
    }

    override fun getBankListResponse(body: BankDetailsBaseResponse?) {
        // A null body or null data produces an empty dropdown.
        bankAdapter = BankSelectionAutoCompleteAdapter(body?.data ?: listOf(), requireContext())
        val bankView = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.bank_selection_tv)
        bankView.setAdapter(bankAdapter)
        bankView.setOnItemClickListener { _, _, position, _ ->
            val bank = bankAdapter.list?.get(position)
            bankView.setText(bank?.bank_name)
            bankId = bank?.id
        }
    }

    override fun getEmployeeReleationsresponse(body: EmployeeReleationShipResponse) {
        releationAdapter = ReleationSelectionAutoCompleteAdapter(body.data, requireContext())
        val relationView = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.relation_selection_tv)
        relationView.setAdapter(releationAdapter)
        relationView.setOnItemClickListener { _, _, position, _ ->
            val relation = releationAdapter.list?.get(position)
            relationView.setText(relation?.relation)
            relationId = relation?.id
        }
        // Shows the prefilled relation's name when relationId matches an id in the list; otherwise
        // the field stays as it was.
        body.data.firstOrNull { it.id == relationId }?.let { relationView.setText(it.relation) }
    }

    /**
     * This screen makes no use of designation, site or upload results, so these callbacks are
     * empty.
     */
    override fun getDesignationResponse(body: EmployeeDesignationResponse?) {
    }

    override fun getSiteListResponse(body: List<SiteByUser>?) {
    }

    override fun getEmployeeUploadDetails(body: UploadImageResponse?) {
    }

    override fun showOfflineData() {
    }
}
