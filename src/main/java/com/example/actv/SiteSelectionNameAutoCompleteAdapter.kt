/*
 * Shows each SiteByUser row by its site_name in one TextView of an autocomplete drop-down. Its
 * inner filter keeps a copy of the rows present at the first search and keeps those whose name
 * contains the typed text in any case. It then swaps the matches into the shown list that
 * getCount, getItem and getView read.
 */
package com.example.actv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.alvivio.R
import com.alvivio.model.SiteByUser
import java.util.Locale

class SiteSelectionNameAutoCompleteAdapter(private var mList: List<SiteByUser>?, private val context: Context) :
    BaseAdapter(), Filterable {
    /**
     * Gives the rows currently shown, which a filter may have narrowed.
     */
    val list: List<SiteByUser>?
        get() = mList

    override fun getCount(): Int {
        return if (mList == null) 0 else mList!!.size
    }

    /**
     * Position refers to the filtered list, not the starting one.
     */
    override fun getItem(position: Int): Any {
        return mList!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var v: View? = v
        val mHolder: ViewHolder
        // A new row is inflated only without a recycled view; otherwise its TextView comes from
        // the ViewHolder stored in the tag.
        if (v == null) {
            v = View.inflate(context,com.alvivio.R.layout.item_employee_designation, null)
            mHolder = ViewHolder()
            mHolder.tv_name = v.findViewById<TextView>(R.id.designation_tv)
            v.tag = mHolder
        } else {
            mHolder = v.tag as ViewHolder
        }
        val site = mList!!.get(position)
        mHolder.tv_name!!.text = site.site_name
        return v
    }

    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = ArrayFilter()
        }
        return mFilter!!
    }

    private var mFilter: ArrayFilter? = null
    /**
     * Stays null until the first filter pass, then holds the full starting rows for good, so a
     * later search can find rows that a narrower search dropped.
     */
    private var mUnfilteredData: ArrayList<SiteByUser>? = null



    private inner class ArrayFilter : Filter() {
        override fun performFiltering(prefix: CharSequence): FilterResults {
            val results = FilterResults()
            if (mUnfilteredData == null) {
                mUnfilteredData = ArrayList(mList)
            }
            // Empty text gives back every saved row.
            if (prefix.isEmpty()) {
                results.values = mUnfilteredData
                results.count = mUnfilteredData!!.size
            } else {
                val prefixString: String = prefix.toString().lowercase(Locale.getDefault())
                val unfilteredValues: java.util.ArrayList<SiteByUser> = mUnfilteredData!!
                val count = unfilteredValues.size

                val newValues: java.util.ArrayList<SiteByUser> =
                    java.util.ArrayList<SiteByUser>(count)

                for (i in 0..<count) {
                    val item = unfilteredValues[i]
                    // Contains-check on the lowercased name: typing "North" becomes "north" and
                    // keeps a site named "Northgate" and one named "Far North". Sites with a null
                    // name are skipped.
                    if (item.site_name!=null && item.site_name!!.lowercase(Locale.getDefault()).contains(prefixString)) {
                        newValues.add(item)
                    } else {
                        val words = if (item.site_name!=null) item.site_name!!.lowercase(Locale.getDefault()) else null
                        if (words != null && words.contains(prefixString)) {
                            newValues.add(item)
                        }
                    }
                }
                results.values = newValues
                results.count = newValues.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the UI thread with the background result; a missing result or value keeps
            // the current list.
            if (results != null && results.values != null) {
                mList = results.values as List<SiteByUser>
                if (results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    class ViewHolder {
        var tv_name: TextView? =
             null
    }

}
