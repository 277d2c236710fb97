/*
 * Lists the audit checklists assigned to one site, page by page, and opens the start screen for
 * the checklist the user taps. The fragment asks its presenter for data, and the answers come back
 * through the contract's View callbacks. A tap stores the checklist in mSelectedChecklist before
 * its request goes out, because the callback that opens the next screen reads the checklist name
 * and site code from that field. Paging depends on currentPage, isLoadMore and totalAuditChecklist
 * staying in step with the adapter's list.
 */
package com.alvivio.ui.audits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.AssignedChecklistData
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import kotlinx.android.synthetic.main.fragment_audit_checklist.*
import com.alvivio.model.AssignedChecklistBySiteCodeBaseResponse

class AuditChecklistSelectionFragment(val siteCode: String, val siteName: String, val siteId:Int) :
    BaseMvpFragment<AuditChecklistSelectionContract.View, AuditChecklistSelectionPresenter>(),
    AuditChecklistSelectionContract.View, OnLoadMoreListener {

    private lateinit var mAuditChecklistAdapter: AuditCheckListAdapter
    private var mSelectedChecklist: AssignedChecklistData? = null
    /**
     * The total count reported by the server. onLoadMore stops asking for pages once the adapter
     * holds this many items.
     */
    private var totalAuditChecklist = 0
    /**
     * True from the moment onLoadMore appends a loading row until the next page arrives. While it
     * is true, showAssignedChecklist removes that row before adding the new items.
     */
    private var isLoadMore = false
    /**
     * Starts at 1 and is raised before each next-page request.
     */
    private var currentPage = 1
    /**
     * Page size sent with every request.
     */
    private var itemCount = 10
    /**
     * Set by showOfflineData. Once it is true, onLoadMore requests no further pages.
     */
    private var isOffline = false
    private var mChecklist: ArrayList<AssignedChecklistData> = ArrayList()
    override var mPresenter: AuditChecklistSelectionPresenter = AuditChecklistSelectionPresenter()

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this("", "", 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_audit_checklist, container, false)
    }

    override fun showOfflineData() {
        isOffline = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: it closes itself and
        // the screens opened from it.
        if (savedInstanceState != null) {
            fragmentManager?.popBackStack(javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        tv_site_name.text = siteName
        tv_site_code.text = siteCode
        setupAdapter()
    }

    private fun setupAdapter() {
        // set layout manager for recycler view
        checklist_recyclerview.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // set item decoration (divider)
        checklist_recyclerview.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                RecyclerView.VERTICAL
            )
        )

        // set adapter to recycler view
        mAuditChecklistAdapter = AuditCheckListAdapter().apply {
            // A tap records the checklist and requests it by id, but only while the
            // "syncing_process" flag is false. Both branches of the connection check make the same
            // request.
            onClickEvent = {

                mSelectedChecklist = it
                if (!SharedPreferenceUtils.readBoolean(context, "syncing_process"))
                    if (SilaUtils.isInternetConnectionAvailable(context))
                        getSelectedChecklist()
                    else
                        getSelectedChecklist()

            }


        }
        checklist_recyclerview.adapter = mAuditChecklistAdapter

        // scroll listener
        if (SilaUtils.isInternetConnectionAvailable(context)) {
            mAuditChecklistAdapter.setOnLoadMoreListener(this)
            checklist_recyclerview.let { mAuditChecklistAdapter.initializeScrollListener(it) }
        }


        // Loads the first page with a progress indicator.
        getAssignedChecklist(true)
    }

    private fun getAssignedChecklist(doShowProgress: Boolean) {
        mPresenter.getAuditChecklistBySite(
            SharedPreferenceUtils.readString(activity, "auth_token"),
            currentPage,
            siteCode,
            itemCount,
            doShowProgress
        )
    }

    private fun getAuditChecklistReport(siteId: Int, checklistId: Int, checklistType: Int) {
        mPresenter.getAuditReport(
            SharedPreferenceUtils.readString(activity, "auth_token"),
            siteId, checklistId,
            checklistType
        )
    }

    override fun showAuditChecklistResponse(data: AuditScoreChecklist?) {
        // Nothing opens unless both the response data and the stored selection are non-null.
        data?.let {
            mSelectedChecklist?.let { checklist ->
                parentActivity.addHomeFragment(
                    AuditcheckListStartFragment(
                        checklist.site_code,siteId, checklist.checklist_name,
                        it, null
                    )
                )
            }
        }
    }

    override fun showAuditReportResponse(data: ScoreResponse?) {
        // On status 200 with a selection, the start screen opens with the score report in place of
        // checklist data. Any other outcome falls back to fetching the checklist by id.
        if (data != null && data.status_code == 200 && mSelectedChecklist != null) {
            parentActivity.addHomeFragment(
                AuditcheckListStartFragment(
                    mSelectedChecklist!!.site_code, siteId,
                    mSelectedChecklist!!.checklist_name,
                    null, data
                )
            )
        } else {
            getSelectedChecklist()
        }
    }

    private fun getSelectedChecklist() {
        mSelectedChecklist?.let {
            mPresenter.getChecklistById(
                it.id,
                SharedPreferenceUtils.readString(context, "auth_token")
            )
        }
    }

    override fun showAssignedChecklist(assignedChecklistBySiteCodeBaseResponse: AssignedChecklistBySiteCodeBaseResponse) {

        // An empty page hides the list and shows the no-data text.
        if (!assignedChecklistBySiteCodeBaseResponse.data.data.isEmpty()) {
            // Holds only the latest page; the adapter keeps the accumulated list.
            mChecklist = assignedChecklistBySiteCodeBaseResponse.data.data as ArrayList<AssignedChecklistData>
            totalAuditChecklist = assignedChecklistBySiteCodeBaseResponse.data.total

            if (isLoadMore) {
                // drop the loading placeholder item added by onLoadMore
                if (mAuditChecklistAdapter.allList != null) {
                    // The last item is the loading row, since onLoadMore appended it last. For
                    // example, with 10 items plus the row at index 10, removing it leaves size 10,
                    // and position 10 is the one notified.
                    mAuditChecklistAdapter.allList!!.removeAt(mAuditChecklistAdapter.allList!!.size - 1)
                }
                mAuditChecklistAdapter.notifyItemRemoved(mAuditChecklistAdapter.allList!!.size)
                isLoadMore = false
            }
            mAuditChecklistAdapter.addAssignedChecklist(assignedChecklistBySiteCodeBaseResponse.data.data.toMutableList())
        } else {
            checklist_layout.visibility = View.GONE
            tv_no_data_available.visibility = View.VISIBLE

            // show no assigned checklist
        }
    }

    override fun onLoadMore() {
        // For example, with a total of 25, after page 1 the adapter holds 10, so page 2 is
        // requested. After page 3 it holds 25 and no more pages are requested.
        if (mAuditChecklistAdapter.allList.size != totalAuditChecklist  && !isOffline) {
            isLoadMore = true
            // A loading row appended so the list shows it while the next page loads.
            // showAssignedChecklist removes it when the page arrives.
            val item = AssignedChecklistData(
                0,
                "",
                0,
                "",
                true
            )
            mAuditChecklistAdapter.addAssignedChecklist(item)
            mAuditChecklistAdapter.notifyDataSetChanged()

            // The page number advances before the request, which runs without a progress
            // indicator.
            currentPage++
            getAssignedChecklist(false)
        }
    }


}
