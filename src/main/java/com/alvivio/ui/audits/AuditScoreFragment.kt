/*
 * Shows the outcome of one audit: a total score, a list of section headers each followed by its
 * score row, and a second list of checklist answers whose images open in a dialog when tapped.
 * onViewCreated fills the score list from scoreResponse, which also sets auditId. That id decides
 * whether the PDF button is shown, and it is read again when the button is tapped. A tap asks the
 * presenter for the report, the presenter calls back auditDownloadResponse, and download hands the
 * resulting URL to the system DownloadManager. If the system recreates the screen, it pops itself
 * instead of rendering.
 */
package com.alvivio.ui.audits

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.gson.internal.LinkedTreeMap
import com.alvivio.R
import com.alvivio.model.AuditDownloadResponse
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreAdapterData
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.checklist.QrHomeFragment
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import com.squareup.picasso.Picasso

/**
 * scoreResponse drives the score list and auditId, and data feeds the answer list through
 * ChecklistSectionAdapter; either may be null.
 */
class AuditScoreFragment(
    val scoreResponse: ScoreResponse?,
    var data: AuditScoreChecklist?
) :
    BaseMvpFragment<AuditScoreContract.View, AuditScorePresenter>(),
    AuditScoreContract.View {
    /**
     * Created with the fragment, so initViews can attach it and processAuditScoreData can fill it
     * in either order.
     */
    private val scoreAdapter = AuditScoreAdapter()
    /**
     * Stays null until processAuditScoreData reads it from scoreResponse; null hides the download
     * button and makes a tap on it do nothing.
     */
    var auditId: Int? = null
    /**
     * Base for remote answer images; setupAdapter appends each uploaded question's trimmed
     * capture_image to it.
     */
    val QRCODEIMAGEPATH = SilaUtils.onServer("https://audits.example//storage/checklist/capture_images/")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audit_score, container, false)
    }

    override fun showOfflineData() {
    }

    /**
     * Called by the presenter after a successful report request; a null body is ignored, so no
     * download starts.
     */
    override fun auditDownloadResponse(response: AuditDownloadResponse?) {
        if (response != null) {
            // skip the first 14 characters of the returned path
            download(SilaUtils.onServer("https://audits.example/") + response.data.toString().drop(14))
        }
    }

    /**
     * The system DownloadManager fetches the file outside the app, lets the media scanner index it
     * and keeps a notification after completion. The file goes to a Downloads subfolder of the
     * public Downloads directory under one fixed name.
     */
    fun download(url: String) {
        val mgr = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(
            downloadUri
        )
        request.setTitle("audit_report_question_and_answer_download")
            .setMimeType("application/pdf")
        request.allowScanningByMediaScanner()
        request.setAllowedOverMetered(true)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "Downloads" + "/audit_report_question_and_answer.pdf"
            )
        mgr!!.enqueue(request)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: it closes itself and
        // the screens opened from it.
        if (savedInstanceState != null) {
            fragmentManager?.popBackStack(javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        // Order matters: processAuditScoreData sets auditId, which the check below reads, while
        // dowloadPdf only wires a listener that reads auditId later.
        initViews()
        processAuditScoreData()
        dowloadPdf()
        if (auditId != null) {
            view.findViewById<AppCompatButton>(R.id.btn_download_pdf).visibility = View.VISIBLE
        } else {
            view.findViewById<AppCompatButton>(R.id.btn_download_pdf).visibility = View.GONE
            // Without an audit id the download area is removed and the close button is centred
            // alone in myLinearLayout; the margins are pixel values.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            params.marginStart = 300
            params.marginEnd = 180
            val btClose = view.findViewById<AppCompatButton>(R.id.bt_close).also { it.layoutParams = params }
            // Both containers are cleared before addView, because a view that still has a parent
            // cannot be added to another one.
            view.findViewById<LinearLayout>(R.id.layout_download).removeAllViews()
            view.findViewById<LinearLayout>(R.id.myLinearLayout).removeAllViews()
            view.findViewById<LinearLayout>(R.id.myLinearLayout).addView(btClose)

        }
    }


    private fun initViews() {
        setupAdapter()
        requireView().findViewById<RecyclerView>(R.id.audit_recyclerview).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.audit_recyclerview).adapter = scoreAdapter

        // The host must be a HomeActivity; the tap swaps this screen for a new QrHomeFragment in
        // its container.
        requireView().findViewById<AppCompatButton>(R.id.bt_close).setOnClickListener {
            (requireActivity() as HomeActivity).replaceContainer(QrHomeFragment())
        }
    }

    /**
     * Each section key becomes a header row, and when its value is itself a Gson map, a score row
     * carrying that map follows it. So the section {"A": {...}, "B": 3} gives the rows A header, A
     * scores, B header, in the order the LinkedTreeMap holds them.
     */
    private fun processAuditScoreData() {
        if (scoreResponse != null) {
            auditId = scoreResponse.data.id
            // Joins the string forms of score and out_of with a slash, e.g. "7" and "10" show as
            // "7/10".
            requireView().findViewById<AppCompatTextView>(R.id.tv_all_score).text =
                (scoreResponse.data.calculated.score.toString()).plus("/")
                    .plus((scoreResponse.data.calculated.out_of.toString()))
        }


        if (scoreResponse?.data?.section != null) {
            // Only a Gson LinkedTreeMap is read; a section of any other shape adds no rows.
            if (scoreResponse.data?.section is LinkedTreeMap<*, *>) {
                for (entry in (scoreResponse.data?.section as Map<*, *>).entries) {
                    scoreAdapter.insertScoreData(
                        ScoreAdapterData(
                            entry.key.toString(),
                            null,
                            VIEW_TYPE_SECTION
                        )
                    )
                    if (entry.value is LinkedTreeMap<*, *>) {
                        scoreAdapter.insertScoreData(
                            ScoreAdapterData(
                                null,
                                entry.value as LinkedTreeMap<String, Double>,
                                VIEW_TYPE_SCORE
                            )
                        )
                    }
                }
            }

        }
        // Runs once after all inserts, and also when there is no data, so the list redraws either
        // way.
        scoreAdapter.notifyDataSetChanged()
    }


    /**
     * Presenter handed to the base class; the PDF button's tap calls it for the report.
     */
    override var mPresenter = AuditScorePresenter()

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this(null, null)

    /**
     * The auth token is read at tap time, not at setup, so any token stored since then is used.
     */
    private fun dowloadPdf() {
        requireView().findViewById<AppCompatButton>(R.id.btn_download_pdf).setOnClickListener {
            val authToken = SharedPreferenceUtils.readString(
                requireContext(),
                "auth_token"
            )
            auditId?.let { id -> mPresenter.getAuditReportDownload(id, authToken) }
        }
    }

    /**
     * Sets up the second list, with dividers, to show the checklist answers from data; a tap on a
     * question opens its image.
     */
    private fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.individual_audit_recyclerview).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.individual_audit_recyclerview)
            .addItemDecoration(dividerItemDecoration)
        val adapter = ChecklistSectionAdapter(data)
        // it is the tapped question's index. Offline or not-yet-uploaded answers show the local
        // image_path. In that branch questions!! throws if question_data is null.
        adapter.onViewClick = {
            val isInternetAvailable =
                SilaUtils.isInternetConnectionAvailable(requireContext())
            val questions = adapter.data?.question_data
            if (isInternetAvailable && questions != null && questions[it].isUploaded) {
                // Backslashes are stripped after joining, e.g. a capture_image of "img\/1.jpg"
                // becomes "img/1.jpg".
                val url = QRCODEIMAGEPATH + questions[it].capture_image.trim()
                showAttachment(url.replace("\\", "").trim())
            } else {
                showLocalySavedImage(questions!![it].image_path)
            }

        }
        requireView().findViewById<RecyclerView>(R.id.individual_audit_recyclerview).adapter =
            adapter
    }

    /**
     * Builds the same dialog as showAttachment but loads a local path. Picasso shows the spinning
     * placeholder until the image arrives, and iv_cancel closes the dialog.
     */
    private fun showLocalySavedImage(captureImage: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater =
            LayoutInflater.from(requireContext())
        val dialogView: View = inflater.inflate(R.layout.item_alert_image_view, null)
        builder.setView(dialogView)

        val alertDialog = builder.create()
        // The dialog is shown before the image is set; its views belong to dialogView, so they can
        // still be filled afterwards.
        alertDialog.show()

        val circularProgressDrawable = CircularProgressDrawable(requireContext())
        circularProgressDrawable.strokeWidth = 10f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        circularProgressDrawable.start()

        val image = dialogView.findViewById<AppCompatImageView>(R.id.imageView)
        Picasso.get().load(captureImage).placeholder(circularProgressDrawable)
            .into(image)

        dialogView.findViewById<AppCompatImageView>(R.id.iv_cancel).setOnClickListener {
            alertDialog.dismiss()
        }
    }


    /**
     * Loads a remote image into a dialog built the same way as in showLocalySavedImage.
     */
    private fun showAttachment(imageUrl: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(requireContext())
        val dialogView: View = inflater.inflate(R.layout.item_alert_image_view, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()


        val circularProgressDrawable = CircularProgressDrawable(requireContext())
        circularProgressDrawable.strokeWidth = 10f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        circularProgressDrawable.start()

        val image = dialogView.findViewById<AppCompatImageView>(R.id.imageView)
        val dismiss = dialogView.findViewById<AppCompatImageView>(R.id.iv_cancel)

        Picasso.get().load(imageUrl).placeholder(circularProgressDrawable).into(image)
        dismiss.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Tells whether the score list is scrolled to its end. With 10 rows, a last fully visible
     * position of 9 gives true and 8 gives false, and an empty list gives -1 >= -1, which is true.
     */
    fun isLastVisible(): Boolean {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.audit_recyclerview).layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = requireView().findViewById<RecyclerView>(R.id.audit_recyclerview).adapter!!.itemCount
        return pos >= numItems - 1

    }

}
