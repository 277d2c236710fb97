/*
 * Feeds an autocomplete drop-down with SiteByUser rows, each shown by its site_code in one
 * TextView. Typed text goes to the inner filter, which searches a saved copy of the starting rows
 * for codes containing that text, ignoring case. The matches then replace the shown list that
 * getCount and getView read.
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

class SiteSelectionAutoCompleteAdapter(private var mList: List<SiteByUser>?, private val context: Context) :
    BaseAdapter(), Filterable {
    /**
     * Returns the rows now shown, which after filtering are the last matches, not the full
     * starting list.
     */
    val list: List<SiteByUser>?
        get() = mList

    override fun getCount(): Int {
        // A null list reports zero rows.
        return if (mList == null) 0 else mList!!.size
    }

    override fun getItem(position: Int): Any {
        return mList!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so one id names a different site after each filter.
        return position.toLong()
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var v: View? = v
        val mHolder: ViewHolder
        // Inflates only when no recycled view is given; a recycled view already holds its
        // ViewHolder in its tag.
        if (v == null) {
            v = View.inflate(context,com.alvivio.R.layout.item_employee_designation, null)
            mHolder = ViewHolder()
            mHolder.tv_name = v.findViewById<TextView>(R.id.designation_tv)
            v.tag = mHolder
        } else {
            mHolder = v.tag as ViewHolder
        }
        val site: SiteByUser = mList!!.get(position)
        mHolder.tv_name!!.text = site.site_code
        return v
    }

    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = ArrayFilter()
        }
        return mFilter!!
    }

    private var mFilter: ArrayFilter? = null
    private var mUnfilteredData: ArrayList<SiteByUser>? = null

    private inner class ArrayFilter : Filter() {
        override fun performFiltering(prefix: CharSequence): FilterResults {
            val results = FilterResults()
            // The copy is made once, on the first filtering pass, before any result replaces
            // mList; every later search runs against it.
            if (mUnfilteredData == null) {
                mUnfilteredData = ArrayList(mList)
            }
            if (prefix.isEmpty()) {
                results.values = mUnfilteredData
                results.count = mUnfilteredData!!.size
            } else {
                val prefixString: String = prefix.toString().lowercase(Locale.getDefault())
                val unfilteredValues: ArrayList<SiteByUser> = mUnfilteredData!!
                val count = unfilteredValues.size

                val newValues: ArrayList<SiteByUser> = ArrayList<SiteByUser>(count)

                for (i in 0 until count) {
                    val item = unfilteredValues[i]
                    // Matching is by substring, not prefix: typing "Ab" becomes "ab", which is
                    // found in a code "LAB-1" lowercased to "lab-1". Null codes never match.
                    if (item.site_code!=null && item.site_code!!.lowercase(Locale.getDefault()).contains(prefixString)) {
                        newValues.add(item)
                    } else {
                        val words = if (item.site_code!=null) item.site_code!!.lowercase(Locale.getDefault()) else null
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
            if (results != null && results.values != null) {
                mList = results.values as List<SiteByUser>
                // Zero matches mark the data invalidated rather than merely changed.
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
