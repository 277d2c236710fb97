/*
 * Shows a paged list of AssignUserItem names in which only one row can be selected, with loading
 * rows mixed into the same list. An item whose isLoading is true is drawn as a progress-bar row,
 * and every other item is drawn as a name whose background marks the last row tapped. The scroll
 * listener added by initializeScrollListener calls onLoadMoreListener when the end of the list is
 * visible and then sets isLoading. setData appends the next page and clears isLoading, so it has
 * to run before another load request can fire. A tap reports the row's position through
 * onCallBackClick, records that row as selected and redraws the whole list.
 */
package com.alvivio.ui.createticket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.AssignUserItem
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener

import java.util.ArrayList

class SiteEmployeeSelectionAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the adapter position of a tapped row; the default does nothing.
     */
    var onCallBackClick: (Int) -> Unit = { }
    /**
     * Backing list; setData and addLoader only append to it, so entries keep their arrival order.
     */
    var siteEmployeeList = ArrayList<AssignUserItem>()
    private val VIEW_TYPE_LOADING = 1
    private var VIEW_TYPE_ITEM = 0
    /**
     * Position of the selected row; -1 means no row is highlighted.
     */
    private var row_index = -1
    /**
     * While this is true the scroll listener sends no further load request.
     */
    var isLoading = false
    @JvmField
    var onLoadMoreListener: OnLoadMoreListener? = null
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Null input is ignored and leaves isLoading unchanged, but an empty list still refreshes the
     * view and allows loading again.
     */
    fun setData(employess: List<AssignUserItem>?) {
        employess?.let {
            siteEmployeeList.addAll(it)
            notifyDataSetChanged()
            setLoaded()
        }
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * An entry whose isLoading is true is drawn as a progress row by getItemViewType.
     */
    fun addLoader(employee: AssignUserItem) {
        siteEmployeeList.add(employee)
        notifyDataSetChanged()
    }

    /**
     * Returns the same list object the adapter uses, so changes made through it skip the adapter's
     * notifications.
     */
    val allList: ArrayList<AssignUserItem> get() {
        return siteEmployeeList
    }



    /**
     * The view type comes from each item's isLoading flag, so loader entries and employees share
     * one list.
     */
    override fun getItemViewType(position: Int): Int {
        return if (siteEmployeeList?.get(position)?.isLoading == true) VIEW_TYPE_LOADING
        else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any unknown view type falls back to the employee row layout.
        if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_designation, parent, false)
            return SiteEmployeeSelectionViewHolder(view)

        } else if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return AssignUserLoadingHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_designation, parent, false)
            return SiteEmployeeSelectionViewHolder(view)
        }
    }

    fun seOnItemClick(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return siteEmployeeList?.size ?: 0
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because otherwise this cast
     * throws.
     */
    fun initializeScrollListener(recyclerView: RecyclerView) {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                if (!isLoading) {
                    // With 10 items, the first visible item at position 6 and 4 visible children,
                    // 6+4=10 reaches the end and triggers a load.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // The position is -1 when nothing is laid out, and in that case no request
                        // is sent.
                        if (pastVisibleItems >= 0) {
                            if (onLoadMoreListener != null) onLoadMoreListener!!.onLoadMore()
                            // This is set even when there is no listener, so no later check passes
                            // until setLoaded runs.
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    fun setLoaded() {
        isLoading = false
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is SiteEmployeeSelectionAdapter.SiteEmployeeSelectionViewHolder) {


            holder.bindItems()
        } else if (holder is SiteEmployeeSelectionAdapter.LoadingViewHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    }

    inner class SiteEmployeeSelectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The text view is looked up on every bind, and the item is read at the holder's current
         * adapter position.
         */
        fun bindItems() {

            val textView = itemView.findViewById<TextView>(R.id.designation_tv)
            textView.text = siteEmployeeList[adapterPosition].name
            // Both branches set a colour because holders are recycled and would otherwise keep an
            // old highlight.
            if (row_index == adapterPosition) {
                textView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_off_white
                    )
                )
            } else {
                textView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_white
                    )
                )
            }
            itemView.setOnClickListener {
                onCallBackClick.invoke(adapterPosition)
                // Records the new selection and rebinds every row so the previously selected row
                // loses its highlight.
                row_index = adapterPosition
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Holder created for loading rows; it finds progressBar in the item_loading layout.
     */
    inner class AssignUserLoadingHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var progressBar: ProgressBar

        init {
            progressBar = itemView.findViewById(R.id.progressBar)
        }
    }

}
