/*
 * Shows a checklist's questions as a vertical list, opens each question's captured image in a
 * dialog, and sends the checklist to the presenter when the user confirms. The data and siteId
 * given to the constructor are shared by the list adapter, the confirm click and the score screen
 * opened afterwards. The presenter's reply comes back through showAuditSummaryResponse, which
 * opens the score screen with the same checklist. When the user taps an image, the screen chooses
 * between a server URL and a locally saved path, based on connectivity and the question's upload
 * flag.
 */
package com.alvivio.ui.audits

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.alvivio.R
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.utils.SilaUtils
import com.squareup.picasso.Picasso

/**
 * Acts as its own view for the presenter, which calls back showAuditSummaryResponse and
 * showOfflineData.
 */
class AuditChecklistSummaryFragment : BaseMvpFragment<AuditSummaryContract.View, AuditSummaryContract.Presenter>,
    AuditSummaryContract.View {
    /**
     * Prefix for uploaded capture images; the click handler appends a question's trimmed
     * capture_image to it.
     */
    val QRCODEIMAGEPATH = SilaUtils.onServer("http://uat.backend.example/storage/checklist/capture_images/")
    /**
     * May be null; it is handed as is to the adapter, the presenter and the score screen, so each
     * of them must accept a missing checklist.
     */
    var data: AuditScoreChecklist?
    val siteId: Int

    constructor(data: AuditScoreChecklist?, siteId: Int) {
        this.data = data
        this.siteId = siteId
    }

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this(null, 0)

    override var mPresenter: AuditSummaryContract.Presenter = AuditSummaryPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audit_checklist_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: it closes itself and
        // the screens opened from it.
        if (savedInstanceState != null) {
            // The pop matches only an entry added under this class's simple name; returning here
            // skips the list and button setup, which would otherwise run with null data and site
            // 0.
            fragmentManager?.popBackStack(javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        // Both setup steps use requireView(), which is valid here because onCreateView has already
        // returned the inflated layout.
        setupNextAdapter()
        setupListner()
    }

    private fun setupListner() {
        requireView().findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            // Each tap makes its own presenter call with the fields as they stand at that moment.
            mPresenter.saveCheckListSummary(requireContext(), data, siteId)
        }
    }

    /**
     * The path is given to Picasso unchanged, with no prefix or trimming, unlike the server
     * branch.
     */
    private fun showLocalySavedImage(captureImage: String) {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_alert_image_view, null)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()

        val circularProgressDrawable = CircularProgressDrawable(requireContext())
        circularProgressDrawable.strokeWidth = 10f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        // The spinner is started before it becomes Picasso's placeholder, so it animates until the
        // image loads or fails.
        circularProgressDrawable.start()
        Picasso.get()
            .load(captureImage)
            .placeholder(circularProgressDrawable)
            .into(view.findViewById<AppCompatImageView>(R.id.imageView))
        view.findViewById<AppCompatImageView>(R.id.ic_close).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * A non-null body opens the score screen through the back stack; a null body goes to
     * parentActivity.addHomeFragment instead, and the null is passed on to AuditScoreFragment.
     */
    override fun showAuditSummaryResponse(body: ScoreResponse?) {
        Log.d("AUDITLOG", "Body:")
        if (body != null)
            goToAudit(body)
        else parentActivity.addHomeFragment(AuditScoreFragment(body, data))
    }

    /**
     * Replaces the container's content and adds an unnamed back-stack entry, so Back returns to
     * this summary; fragmentManager!! throws if the fragment is no longer attached when this runs.
     */
    fun goToAudit(body: ScoreResponse?) {
        val fragment = AuditScoreFragment(body, data)
        val fragmentManager: FragmentManager = fragmentManager!!
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Builds the same dialog as showLocalySavedImage, but is fed the built server URL.
     */
    private fun showAttachment(imageUrl: String) {

        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_alert_image_view, null)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()

        val circularProgressDrawable = CircularProgressDrawable(requireContext())
        circularProgressDrawable.strokeWidth = 10f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        circularProgressDrawable.start()

        val ivQuestionImage = view.findViewById<AppCompatImageView>(R.id.imageView)
        val ivQuestionClose = view.findViewById<AppCompatImageView>(R.id.ic_close)
        Picasso.get()
            .load(imageUrl)
            .placeholder(circularProgressDrawable)
            .into(ivQuestionImage)
        ivQuestionClose.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Looks up the same RecyclerView three times to set its layout, its divider and then its
     * adapter.
     */
    fun setupNextAdapter() {
        requireView().findViewById<RecyclerView>(R.id.section_recycler)
            .layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.section_recycler)
            .addItemDecoration(dividerItemDecoration)
        val adapter = ChecklistSectionNextAdapter(data)
        // Uploaded images are loaded from the server when online; otherwise the locally saved file is shown
        adapter.onViewClick = {
            if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
                // Only isUploaded equal to true takes the server path; false or a null lookup
                // falls back to the local image_path.
                if (adapter.data?.question_data?.get(it)?.isUploaded == true) {
                    // Example: capture_image " a.jpg " yields the prefix followed directly by
                    // "a.jpg".
                    val path = QRCODEIMAGEPATH + adapter.data?.question_data!![it].capture_image.trim()
                    // Removes every backslash, so an escaped "img\/a.jpg" becomes "img/a.jpg".
                    val url = path.replace("\\", "").trim()
                    showAttachment(url)
                } else showLocalySavedImage(adapter.data?.question_data!![it].image_path)
            } else showLocalySavedImage(adapter.data?.question_data!![it].image_path)

        }

        // Attached after onViewClick is set, so taps reach the handler from the first bind.
        requireView().findViewById<RecyclerView>(R.id.section_recycler).adapter = adapter

    }

    /**
     * Empty: a request from the presenter to show offline data changes nothing on this screen.
     */
    override fun showOfflineData() {

    }
}
