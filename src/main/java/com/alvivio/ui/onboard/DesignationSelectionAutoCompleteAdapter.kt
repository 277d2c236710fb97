/*
 * Supplies designation names to an auto-complete view and filters them as the user types. Each
 * EmployeeDesignation is shown through its designation_name in an item_employee_designation row,
 * and rows are reused through DesignationDetailsHolder tags. On its first run, the inner filter
 * copies the current mList into mUnfilteredData and always matches against that copy.
 * publishResults then swaps the result into mList, which count, items and rows all read.
 */
package com.alvivio.ui.onboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.alvivio.R
import com.alvivio.model.EmployeeDesignation

class DesignationSelectionAutoCompleteAdapter(data: List<EmployeeDesignation>?, context: Context) : BaseAdapter(), Filterable {

    private var mContext: Context
    /**
     * Holds the list currently shown. Filtering replaces it, and the list property exposes it.
     */
    private var mList: List<EmployeeDesignation>? = null
    private var mFilter: DesignationFilter? = null
    /**
     * Full copy of the list, made once on the first filter run and never refreshed.
     */
    private var mUnfilteredData: ArrayList<EmployeeDesignation>? = null

    init {
        mList = data
        mContext = context
    }

    val list: List<EmployeeDesignation>?
        get() = mList

    override fun getCount(): Int {
        // Requires mList to be non-null; a null data argument makes this throw on the first count.
        return mList!!.size
    }

    /**
     * Positions refer to the current filtered list, not to the full copy.
     */
    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: DesignationDetailsHolder
        // A new row is inflated only when there is no recycled view. A recycled view already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_employee_designation, null)
            holder = DesignationDetailsHolder()
            holder.tv_name = convertView.findViewById<TextView>(R.id.designation_tv)
            convertView.tag = holder
        } else {
            holder = convertView.tag as DesignationDetailsHolder
        }
        val designation = mList!![position]
        holder.tv_name!!.text = designation.designation_name
        return convertView!!
    }

    /**
     * The filter is created on first use and the same instance is returned after that.
     */
    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = DesignationFilter()
        }
        return mFilter as DesignationFilter
    }

    private inner class DesignationFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = FilterResults()
            // Runs on the Filter's worker thread. Whatever mList holds on the first run becomes
            // the full set for every later query.
            if (mUnfilteredData == null) {
                mUnfilteredData = ArrayList(mList!!)
            }
            // A null or empty query restores the whole copy. For example, clearing the text after
            // typing "man" brings back every designation.
            if (constraint == null || constraint.isEmpty()) {
                result.values = mUnfilteredData
                result.count = mUnfilteredData!!.size
            } else {
                // Lower-casing both sides makes the test case-insensitive. Query "Eng" keeps "Site
                // Engineer", because "site engineer" contains "eng". Null or empty names are
                // skipped.
                val query = constraint.toString().toLowerCase()
                val unfilteredData = mUnfilteredData
                val matches = ArrayList<EmployeeDesignation>()
                for (i in unfilteredData!!.indices) {
                    val designation = unfilteredData[i]
                    if (!designation.designation_name.isNullOrEmpty() &&
                        designation.designation_name!!.toLowerCase().contains(query)
                    ) {
                        matches.add(designation)
                    } else if (!designation.designation_name.isNullOrEmpty() &&
                        designation.designation_name!!.toLowerCase().contains(query)) {
                        matches.add(designation)
                    }
                }
                result.values = matches
                result.count = matches.size
            }
            return result
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the UI thread with the list built above. An empty result calls
            // notifyDataSetInvalidated instead of notifyDataSetChanged.
            mList = results!!.values as ArrayList<EmployeeDesignation>
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    /**
     * Holds the row's TextView so a reused row skips findViewById.
     */
    class DesignationDetailsHolder {
        var tv_name: TextView? = null
    }

}
