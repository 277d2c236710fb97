/*
 * Shows a site's designations as a single-selection list in a RecyclerView. The host supplies the
 * data through setDesignationsData and a click listener through setOnItemClick. A tap reports the
 * position to that listener, records it as the selected row and rebinds every row, so that only
 * that row gets the off-white background.
 */
package com.alvivio.ui.employee

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.SiteDesignation
import com.alvivio.ui.OnItemClickListener

class ChooseDesignationAdapter : RecyclerView.Adapter<ChooseDesignationAdapter.DesignationViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Replaced as a whole by setDesignationsData without any notify call, so the caller must call
     * notifyDataSetChanged itself, as the dialog does.
     */
    private var designationsList: List<SiteDesignation> = ArrayList()
    /**
     * Adapter position of the highlighted row; -1 matches no position, so every row starts white.
     */
    private var row_index : Int = -1

    fun setDesignationsData(designationsList : List<SiteDesignation>){
        this.designationsList = designationsList
    }

    override fun getItemCount(): Int {
        return designationsList.size
    }

    override fun onBindViewHolder(holder: DesignationViewHolder, position: Int) {
        holder.bindItems(designationsList.get(position))

    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DesignationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_employee_designation,
            parent,
            false
        )
        return DesignationViewHolder(view)

    }

    inner class DesignationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(designation: SiteDesignation) {
            var designationsTV =   itemView.findViewById<TextView>(R.id.designation_tv)
            designationsTV.text = designation.designation_name
            // The last clicked row is highlighted
            if (row_index==adapterPosition){
                designationsTV.setBackgroundColor(
                    ContextCompat.getColor(
                        designationsTV.context,
                        R.color.color_off_white
                    )
                )
            }
            else{
                designationsTV.setBackgroundColor(
                    ContextCompat.getColor(
                        designationsTV.context,
                        R.color.color_white
                    )
                )
            }
            itemView.setOnClickListener{
                // The listener is called before row_index changes, and it must be set before any
                // tap because it is dereferenced with !!.
                mOnItemClickListener!!.onItemClick(itemView, adapterPosition)
                row_index=adapterPosition
                // A full rebind is needed so the row highlighted before turns white again, not
                // only the row just tapped.
                notifyDataSetChanged()
            }
        }

    }

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

}
