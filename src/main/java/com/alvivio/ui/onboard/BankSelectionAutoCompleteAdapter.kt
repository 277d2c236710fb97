/*
 * Supplies bank names to an auto-complete view and narrows them as the user types. getView shows
 * each entry's bank_name in an item_employee_designation row, reusing rows through DetailHolder
 * tags. On its first run, the inner filter copies the current list into mUnfilteredData and always
 * filters from that copy. publishResults then replaces mList, so count, items and rows follow the
 * latest result. The list property returns whatever mList holds at that moment, filtered or not.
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
import com.alvivio.model.BankDetails

class BankSelectionAutoCompleteAdapter(data: List<BankDetails>, context: Context) : BaseAdapter(), Filterable {

    private var mContext: Context
    private var mList: List<BankDetails>? = null
    private var mFilter: BankDetailsFilter? = null
    /**
     * Full copy of the list, taken on the first filter run; later runs match against it, not
     * against the narrowed mList.
     */
    private var mUnfilteredData: ArrayList<BankDetails>? = null

    init {
        mList = data
        mContext = context
    }

    val list: List<BankDetails>?
        get() = mList

    override fun getCount(): Int {
        // A null list reports zero rows.
        return if (mList != null) {
            mList!!.size
        } else {
            0
        }
    }

    /**
     * Positions index the current, possibly filtered mList, so an entry's position can change
     * after each filter result.
     */
    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: DetailHolder
        // A new row is inflated and tagged only when no recycled view is passed in. A recycled row
        // reuses its tagged holder and skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_employee_designation, null)
            holder = DetailHolder()
            holder.tv_name = convertView.findViewById<TextView>(R.id.designation_tv)
            convertView.tag = holder
        } else {
            holder = convertView.tag as DetailHolder
        }
        val details = mList!![position]
        holder.tv_name!!.text = details.bank_name
        return convertView!!
    }

    /**
     * One filter is created on first request and reused after that.
     */
    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = BankDetailsFilter()
        }
        return mFilter as BankDetailsFilter
    }

    private inner class BankDetailsFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = FilterResults()
            // performFiltering runs on the Filter's worker thread. The copy is taken only once, so
            // the list current on the first run is the full set from then on.
            if (mUnfilteredData == null) {
                mUnfilteredData = ArrayList(mList!!)
            }
            if (constraint == null || constraint.isEmpty()) {
                result.values = mUnfilteredData
                result.count = mUnfilteredData!!.size
            } else {
                // Matching is a case-insensitive substring test. For example, query "Sta" keeps
                // "State Bank", because "state bank" contains "sta". Entries whose bank_name is
                // null or empty never match.
                val query = constraint.toString().toLowerCase()
                val unfilteredData = mUnfilteredData
                val matches = ArrayList<BankDetails>()
                for (i in unfilteredData!!.indices) {
                    val details = unfilteredData[i]
                    if (!details.bank_name.isNullOrEmpty() &&
                        details.bank_name!!.toLowerCase().contains(query)
                    ) {
                        matches.add(details)
                    } else if (!details.bank_name.isNullOrEmpty() &&
                        details.bank_name!!.toLowerCase().contains(query)
                    ) {
                        matches.add(details)
                    }
                }
                result.values = matches
                result.count = matches.size
            }
            return result
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the UI thread. A non-empty result calls notifyDataSetChanged; an empty one
            // calls notifyDataSetInvalidated.
            mList = results!!.values as ArrayList<BankDetails>
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    /**
     * Holds the row's TextView in the view tag, so it is looked up once per inflated row.
     */
    class DetailHolder {
        var tv_name: TextView? = null
    }


}
