/*
 * Shows an array of strings as a RecyclerView list, one text row each, and gives the last tapped
 * row an off-white background while the others stay white. The caller sets the array with setData
 * and a listener with seOnItemClick. Both are read with !!, so they must be set before rows are
 * laid out or tapped.
 */
package com.alvivio.ui.attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.ui.OnItemClickListener

class AttendanceSelectionAdapter : RecyclerView.Adapter<AttendanceSelectionAdapter.AttendanceSelectionViewHolder>() {

    var attendanceStrings: Array<String>? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Position of the highlighted row. The value -1 matches no adapter position, so no row is
     * marked until the first tap.
     */
    private var row_index = -1

    override fun onBindViewHolder(holder: AttendanceSelectionViewHolder, position: Int) {
        holder.bindItems()
    }

    fun setData(strings: Array<String>?) {
        // Only swaps the array and does not notify the adapter, so rows already on screen keep
        // their old text until the next redraw.
        this.attendanceStrings = strings
    }

    override fun getItemCount(): Int {
        return attendanceStrings!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_employee_designation, parent, false)
        return AttendanceSelectionViewHolder(view)
    }

    fun seOnItemClick(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class AttendanceSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems() {

            val designationTv = itemView.findViewById<TextView>(R.id.designation_tv)
            designationTv.text = attendanceStrings!![adapterPosition]

            val colorOffWhite = ContextCompat.getColor(itemView.context, R.color.color_off_white)
            val colorWhite = ContextCompat.getColor(itemView.context, R.color.color_white)

            // Highlight the row that was last clicked
            if (row_index == adapterPosition) {
                designationTv.setBackgroundColor(colorOffWhite)
            } else {
                designationTv.setBackgroundColor(colorWhite)
            }

            itemView.setOnClickListener {
                mOnItemClickListener!!.onItemClick(itemView, adapterPosition)
                row_index = adapterPosition
                // Redraws every row, not just the tapped one, so that the previously highlighted
                // row gets its white background back when bindItems runs again.
                notifyDataSetChanged()
            }
        }
    }
}
