/*
 * Shows the checklist times from a QRChecklistTimeResponse as a vertical RecyclerView list with
 * divider lines, plus a close button that returns to QrHomeFragment. onViewCreated wires the
 * button first and then builds the list, so each new view gets a fresh adapter and listener.
 */
package com.alvivio.ui.checklist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment

import com.alvivio.R
import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.ui.site_home.HomeActivity

/**
 * Lists the checklist times in data and offers a close button back to QrHomeFragment. A fragment
 * the system recreates has no data and lists nothing.
 */
class QRCheckListTimeFragment(var data: QRChecklistTimeResponse? = null) : Fragment() {

    private val qrCheckListTimeAdapter = QRChecklistTimeAdapter(data)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_q_r_check_list_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        close()
        setupAdapter()
    }

    private fun close(){
        // The cast throws ClassCastException unless the host is HomeActivity; replaceContainer
        // swaps in a new QrHomeFragment on every tap.
        requireView().findViewById<AppCompatButton>(R.id.btn_qr_close).setOnClickListener{
            (requireActivity() as HomeActivity).replaceContainer(QrHomeFragment())
        }
    }

    private fun setupAdapter(){

        // A vertical, non-reversed layout lists the times from top to bottom in the order the
        // adapter supplies them.
        requireView().findViewById<RecyclerView>(R.id.rv_qr_checklist_time).layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        // Each view creation adds the divider to its new RecyclerView, so the dividers do not
        // stack up.
        requireView().findViewById<RecyclerView>(R.id.rv_qr_checklist_time).addItemDecoration(dividerItemDecoration)

        // Built from whatever data holds when the view is created; a null data still yields an
        // adapter.
        val adapter = QRChecklistTimeAdapter(data)
        requireView().findViewById<RecyclerView>(R.id.rv_qr_checklist_time).adapter = adapter
    }


}
