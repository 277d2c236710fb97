/*
 * Shows the user's assigned checklists and opens the time slots of the one tapped. After the view
 * is created it asks the presenter for the list using the stored auth token. The presenter answers
 * through showQRChecklistListByUserTypeResponse, which builds and fills the RecyclerView or
 * reveals the no-data label. A tap stores the selection and requests that checklist by id. The
 * reply arrives in showQRChecklistByChecklistIdResponse, which pushes a QRCheckListTimeFragment
 * through the parent activity.
 */
package com.alvivio.ui.checklist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.model.QRChecklistBaseResponse
import com.alvivio.model.QRChecklistDataModel
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.utils.SharedPreferenceUtils

class QRChecklistListFragment :
        BaseMvpFragment<QRChecklistListSelectionContract.View, QRChecklistListSelectionPresenter>(),
        QRChecklistListSelectionContract.View {
    /**
     * Set to true only by showOfflineData.
     */
    private var isOffline: Boolean = false
    private var mQRChecklist: ArrayList<QRChecklistDataModel> = ArrayList()
    /**
     * Assigned only in setUpQrListAdapter, which runs only for a non-empty list response, so
     * touching it earlier throws.
     */
    private lateinit var mQRChecklistListAdapter: QRChecklistListAdapter
    override var mPresenter: QRChecklistListSelectionPresenter = QRChecklistListSelectionPresenter()
    /**
     * Most recently tapped item, read by getSelectedChecklist.
     */
    private var mSelectedQRChecklist: QRChecklistDataModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_q_r_checklist_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes true so the first load shows the progress indicator.
        getQRChecklistByUserType(true)
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. Every call adds another
     * divider decoration to the same RecyclerView and installs a fresh, empty adapter.
     */
    private fun setUpQrListAdapter() {
        val qrChecklistListRv = requireView().findViewById<RecyclerView>(R.id.rv_qr_checklist_list)
        qrChecklistListRv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL
        )
        qrChecklistListRv.addItemDecoration(dividerItemDecoration)
        // Storing the selection before calling getSelectedChecklist matters, because that method
        // reads the stored field and not the lambda argument.
        mQRChecklistListAdapter = QRChecklistListAdapter().also { qrChecklistAdapter ->
            qrChecklistAdapter.onClickEvent = { qr_checklist_select ->
                mSelectedQRChecklist = qr_checklist_select
                getSelectedChecklist()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_qr_checklist_list).adapter = mQRChecklistListAdapter
    }

    private fun getQRChecklistByUserType(doShowProgress: Boolean) {
        // The stored token is passed as read; the presenter strips the "bearer " prefix itself
        // when signing.
        mPresenter.getQRChecklistByUserType(
                SharedPreferenceUtils.readString(
                        requireActivity(),
                        "auth_token"
                ), doShowProgress
        )
    }

    override fun showQRChecklistListByUserTypeResponse(qRChecklistDataModelBaseResponse: QRChecklistBaseResponse) {
        if (qRChecklistDataModelBaseResponse.data.isNotEmpty()) {
            // The cast throws if the response list is not an ArrayList.
            this.mQRChecklist = qRChecklistDataModelBaseResponse.data as ArrayList<QRChecklistDataModel>
            // The adapter is rebuilt before it is filled, so a repeated response replaces the rows
            // instead of appending to the old ones.
            setUpQrListAdapter()
            mQRChecklistListAdapter.also {
                it.addAssignedChecklist(mQRChecklist)
            }
        } else {
            // On an empty list only the label is made visible; the adapter is never set up.
            requireView().findViewById<AppCompatTextView>(R.id.tv_no_data_available).visibility = View.VISIBLE
        }

    }

    override fun showQRChecklistByChecklistIdResponse(qRChecklistTimeResponse: QRChecklistTimeResponse?) {
        // A null response is passed on unchanged to the time fragment.
        parentActivity.addHomeFragment(QRCheckListTimeFragment(qRChecklistTimeResponse))
    }


    private fun getSelectedChecklist() {
        // Does nothing if no row has been tapped.
        mSelectedQRChecklist?.let {
            mPresenter.getQRSelectedChecklistByChecklistId(
                    it.id, SharedPreferenceUtils.readString(context, "auth_token")
            )

        }

    }


    override fun showOfflineData() {
        isOffline = true
    }
}
