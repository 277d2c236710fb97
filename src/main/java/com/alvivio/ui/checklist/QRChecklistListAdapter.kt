/*
 * Feeds a RecyclerView with checklist rows, each showing the checklist name and passing taps to
 * onClickEvent. Rows only accumulate: addAssignedChecklist appends to the backing list and rebinds
 * everything, and nothing here removes entries.
 */
package com.alvivio.ui.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.QRChecklistDataModel

class QRChecklistListAdapter : RecyclerView.Adapter<QRChecklistListAdapter.QRChecklistHolder>() {

    /**
     * Backing list for getItemCount and onBindViewHolder, so an adapter position indexes straight
     * into it.
     */
    private val mQRChecklist = mutableListOf<QRChecklistDataModel>()
    /**
     * Set from the parent in onCreateViewHolder, so it stays null until the first row is created.
     */
    var context: Context? = null

    /**
     * Starts as a no-op. The row listener reads this property at tap time, so a handler assigned
     * after binding still receives the tap.
     */
    var onClickEvent: (qr_selection: QRChecklistDataModel) -> Unit = {}

    /**
     * Returns the backing list itself, so it reflects any items added later.
     */
    fun getAllList(): List<QRChecklistDataModel> = mQRChecklist

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QRChecklistHolder {
        context = parent.context
        return QRChecklistHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_qr_checklist_list, parent, false)
        )
    }

    /**
     * Appends rather than replaces, so passing the same items twice shows them twice.
     */
    fun addAssignedChecklist(qrChecklistData: List<QRChecklistDataModel>) {
        this.mQRChecklist.addAll(qrChecklistData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mQRChecklist.size
    }

    override fun onBindViewHolder(holder: QRChecklistHolder, position: Int) {
        holder.bind(mQRChecklist[position])

    }


    inner class QRChecklistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast throws if the layout's view is not an AppCompatTextView.
         */
        private val qrChecklistName = itemView.findViewById(R.id.tv_qr_checklist_name) as AppCompatTextView
        val view_qr_checklist = itemView.findViewById<View>(R.id.view_attachment)

        fun bind(qrChecklistData: QRChecklistDataModel) {
            qrChecklistName.text = qrChecklistData.checklistName

            // The listener is reset on every bind, so a recycled row reports the item it currently
            // shows, not the one it showed first.
            itemView.setOnClickListener {
                onClickEvent(qrChecklistData)
            }
        }
    }

}
