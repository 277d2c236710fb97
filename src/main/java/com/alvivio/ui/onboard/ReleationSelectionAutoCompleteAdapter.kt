/*
 * Backs a relation dropdown by showing each Releations' relation text in a row and narrowing the
 * shown rows to those matching the typed text. The Filter first snapshots the full list into
 * mUnfilteredData and matches against that snapshot. publishResults then swaps mList for the
 * matches, so getCount, getItem, getView and the public list all read the current filtered set. A
 * clicked position must therefore be looked up through list rather than the list passed in,
 * because positions refer to the filtered rows.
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
import com.alvivio.model.Releations

class ReleationSelectionAutoCompleteAdapter(releations: List<Releations>, context: Context) :
    BaseAdapter(), Filterable {
    /**
     * Starts as the list passed in and is replaced by each filter result, so it holds only the
     * rows currently shown.
     */
    private var mList: List<Releations>?
    private lateinit var mUnfilteredData: ArrayList<Releations>
    /**
     * Created on the first getFilter call and reused after that.
     */
    private var mFilter: ReleationDetailsFilter? = null
    private var mContext: Context

    init {
        mList = releations
        mContext = context
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    val list: List<Releations>?
        get() = mList

    override fun getItem(position: Int): Any {
        return mList!![position]
    }


    /**
     * The id is the row position, so the same relation can get a different id after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ReleationDetailsHolder?
        var rowView = convertView

        // A row is inflated only when no recycled view is offered; the holder is stored as its tag
        // so that recycled rows skip findViewById.
        if (convertView == null) {
            rowView =
                View.inflate(mContext, R.layout.item_employee_designation, null)
            holder = ReleationDetailsHolder()
            holder.tv_name = rowView.findViewById<TextView>(R.id.designation_tv)

            rowView.tag = holder
        } else {
            holder = convertView.tag as ReleationDetailsHolder
        }
        val itemRel = mList!![position]
        holder.tv_name?.text = itemRel.relation

        return rowView!!
    }

    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = ReleationDetailsFilter()
        }
        return mFilter as ReleationDetailsFilter
    }

    inner class ReleationDetailsHolder {
        var tv_name: TextView? = null

    }

    private inner class ReleationDetailsFilter : Filter() {

        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()
            // The snapshot is taken once, while mList is still the full list, before any result
            // has replaced it.
            if (!::mUnfilteredData.isInitialized) {
                mUnfilteredData = ArrayList(mList!!)
            }
            // Null or empty text returns the whole snapshot, which restores every row once the
            // field is cleared.
            if (prefix == null || prefix.isEmpty()) {
                results.values = mUnfilteredData
                results.count = mUnfilteredData.size
            } else {
                // The match is a case-insensitive substring test: typing "Bro" becomes "bro" and
                // keeps both "Brother" and "Step Brother".
                val prefixString = prefix.toString().toLowerCase()

                val list: ArrayList<Releations> = mUnfilteredData
                val count = list.size
                // The capacity is the full count, so adding matches never has to grow the list.
                val newValues = ArrayList<Releations>(count)

                for (i in 0 until count) {
                    val value = list[i]
                    val valueText = value.relation

                    if (!valueText.isNullOrEmpty() && valueText!!.toLowerCase().contains(prefixString)) {
                        newValues.add(value)
                    } else {
                        val relationText = value.relation

                        if (!relationText.isNullOrEmpty() && relationText.toLowerCase()
                                .contains(prefixString)
                        ) {
                            newValues.add(value)
                        }
                    }
                }

                results.values = newValues
                results.count = newValues.size
            }
            return results
        }

        /**
         * The filter result becomes the shown list; if there are matches the view refreshes, and
         * with no matches the data set is marked invalid.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            mList = results?.values as ArrayList<Releations>
            if (results?.count!! > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
