/*
 * Shows a read-only summary of a filled checklist and lets the user confirm it. The checklist is
 * read from the fragment arguments and given to CheckListSummaryAdapter. The confirm button passes
 * the checklist to the presenter's saveCheckListSummary, and the presenter reports back through
 * showCheckListSummaryResponse. Tapping a row's attachment opens a dialog with the image. The
 * image comes from the server when the device is online and the image is uploaded; otherwise it
 * comes from its local image_path.
 */
package com.alvivio.ui.createticket

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.alvivio.R
import com.alvivio.model.ApiBaseResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.utils.SilaUtils
import com.squareup.picasso.Picasso

import retrofit2.Response

import com.alvivio.model.ChecklistResponse

class ChecklistSummaryFragment (checklistResponse: ChecklistResponse? = null) : BaseMvpFragment<SummaryContract.View,SummaryContract.Presenter>(),SummaryContract.View {

    // The checklist is kept in the arguments, so it comes back when the system recreates the
    // screen through the no-argument constructor.
    init { checklistResponse?.let { arguments = Bundle().apply { putParcelable("checklist", it) } } }
    /**
     * The checklist is re-read from the arguments on each access. requireArguments and the !! both
     * throw if no checklist was ever stored, so this must not be read on an instance built without
     * one.
     */
    val checklistResponse: ChecklistResponse get() = requireArguments().getParcelable("checklist")!!

    /**
     * This prefix is joined with a question's capture_image to form the remote image address.
     */
    val QRCODEIMAGEPATH = SilaUtils.onServer("http://uat.example/storage/checklist/capture_images/")
    override var mPresenter: SummaryContract.Presenter = SummaryPresenter()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_checklist_summary,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        setListner()
    }

    private fun setListner() {
        requireView().findViewById<AppCompatTextView>(R.id.btn_confirm).setOnClickListener {
          mPresenter.saveCheckListSummary(requireContext(),checklistResponse)
        }
    }

    private fun setupAdapter(){
        requireView().findViewById<RecyclerView>(R.id.checkListRv).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.checkListRv).addItemDecoration(dividerItemDecoration)
        val adapter = CheckListSummaryAdapter()
        // The position comes from the adapter, which was given this same checklist, so it indexes
        // the matching entry of question_data.
        adapter.onViewClick = { position->
            val isInternetAvailable = SilaUtils.isInternetConnectionAvailable(requireContext())
            if (isInternetAvailable){
                // An image that is not uploaded exists only on the device, so even with a
                // connection it is shown from image_path.
                if (checklistResponse.question_data[position].isUploaded)
                {
                    val srcImage = checklistResponse.question_data[position].capture_image
                    val captureImagePath = QRCODEIMAGEPATH + srcImage.trim()
                    // capture_image is trimmed before the join, and backslashes are then stripped
                    // from the result. For example, prefix + " a\/b.jpg " becomes prefix +
                    // "a/b.jpg".
                    showAttachment(captureImagePath.replace("\\","").trim())
                }
                else
                {
                    showLocallySavedImage(checklistResponse.question_data[position].image_path)
                }
            } else {
                // With no connection, the local copy is the only source.
                showLocallySavedImage(checklistResponse.question_data[position].image_path)
            }
        }
        adapter.setQuestionAndAnswerSummary(checklistResponse)
        requireView().findViewById<RecyclerView>(R.id.checkListRv).adapter = adapter
    }

    /**
     * The dialog is shown before loading starts, so the spinner placeholder is visible while
     * Picasso loads imagePath into the dialog's image view. The close icon dismisses the dialog.
     */
    private fun showLocallySavedImage(imagePath: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val customLayout: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.item_alert_image_view, null)
        builder.setView(customLayout)
        val imageDialog: AlertDialog = builder.create()
        imageDialog.show()
        val circularProgressDrawable = CircularProgressDrawable(
            requireContext()
        )
        circularProgressDrawable.apply {
            strokeWidth = 10f
            centerRadius = 30f
            setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            // The drawable animates only after start(); without it the placeholder would sit
            // still.
            start()
        }
        val img = customLayout.findViewById<AppCompatImageView>(R.id.imageView)
        val icon = customLayout.findViewById<AppCompatImageView>(R.id.iv_close)
       Picasso.get()
            .load(imagePath)
            .placeholder(circularProgressDrawable)
            .into(img)

        icon.setOnClickListener {
            imageDialog.dismiss()
        }
    }

    /**
     * Builds the same dialog as showLocallySavedImage, but loads a remote address built from
     * QRCODEIMAGEPATH.
     */
    private fun showAttachment(imageUrl : String) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val customLayout: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.item_alert_image_view, null)
        builder.setView(customLayout)
        val imageDialog: AlertDialog = builder.create()
        imageDialog.show()
        val loadingIndicator = CircularProgressDrawable(
            requireContext()
        )
        loadingIndicator.apply {
            strokeWidth = 10f
            centerRadius = 30f
            setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            start()
        }
        val img = customLayout.findViewById<AppCompatImageView>(R.id.imageView)
        val icon = customLayout.findViewById<AppCompatImageView>(R.id.iv_close)
        Picasso.get()
            .load(imageUrl)
            .placeholder(loadingIndicator)
            .into(img)

        icon.setOnClickListener {
            imageDialog.dismiss()
        }

    }

    /**
     * The response is not inspected; the message is fixed. Pressing OK replaces the current screen
     * with QrHomeFragment through the parent activity.
     */
    override fun showCheckListSummaryResponse(response: Response<ApiBaseResponse>) {
        alertDialog(
            "Checklist submitted successfully", getString(R.string.button_ok), "", {
                // Ok Button Clicked
                parentActivity.changeHomeFragment(QrHomeFragment())
            }, false
        )

    }

    override fun showOfflineData() {

    }


}
