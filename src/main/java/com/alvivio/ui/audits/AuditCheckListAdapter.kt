/*
 * Shows a paged list of checklists assigned for audit, drawing each entry either as a named,
 * clickable row or as a loading spinner. The owner wires it up by calling initializeScrollListener
 * once a LinearLayoutManager is set, registering an OnLoadMoreListener and replacing onClickEvent.
 * Scrolling to the end fires onLoadMore once, then stays blocked through isLoading until setLoaded
 * runs. The list overload of addAssignedChecklist calls setLoaded, so appending the next page
 * reopens the trigger.
 */
package com.alvivio.ui.audits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.AssignedChecklistData
import com.alvivio.ui.OnLoadMoreListener

class AuditCheckListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for every row, loading rows included: a row is drawn as a spinner only when its
     * own isLoading flag is set, so a spinner appears only if such an entry is put in this list.
     */
    private var mAuditChecklist: MutableList<AssignedChecklistData> = ArrayList()

    /**
     * Row click callback, a no-op until the owner replaces it; each bound row passes its own
     * AssignedChecklistData.
     */
    var onClickEvent = {checklistData:AssignedChecklistData->}
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * True from the moment a load-more fires until setLoaded runs; while true, further scrolling
     * triggers nothing.
     */
    private var isLoading: Boolean = false

    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it reach the adapter
     * without any notify call.
     */
    val allList : MutableList<AssignedChecklistData> get() {
        return mAuditChecklist
    }
    /**
     * Unlike the list overload below, this leaves isLoading unchanged, so it does not reopen the
     * load-more trigger.
     */
    fun addAssignedChecklist(assignedChecklistData: AssignedChecklistData){
        mAuditChecklist.add(assignedChecklistData)
        notifyDataSetChanged()
    }
    fun initializeScrollListener(recyclerView: RecyclerView) {
        // Must be called after a LinearLayoutManager (or subclass) is set on the RecyclerView, or
        // this cast throws.
        val manager = recyclerView.layoutManager as LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = manager.childCount
                val totalItemCount = manager.itemCount
                val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                if (!isLoading) {
                    // Fires when the last item is on screen, e.g. 10 items, first visible at 6 and
                    // 4 visible gives 6 + 4 = 10 >= 10; a first position of -1 (nothing visible)
                    // never fires.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                        firstVisibleItemPosition >= 0
                    ) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener!!.onLoadMore()
                        }
                        // Set even when no listener is registered, which still blocks later
                        // triggers until setLoaded.
                        isLoading = true
                    }
                }
            }
        })
    }
    fun setLoaded() {
        isLoading = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_group_cheklist, parent, false)
            return AuditCheckListHolder(view)
        } else if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }

        // Any view type other than the two known ones falls back to a checklist row.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_cheklist, parent, false)
        return AuditCheckListHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder kinds read the entry at this position, so a loading row must still be a real
        // list entry.
        val data = mAuditChecklist[position]

        if (holder is AuditCheckListHolder) {
            holder.bind(data)
        }
        if(holder is LoadingViewHolder){
            holder.progressBar.setIndeterminate(true)
        }
    }
    fun addAssignedChecklist(assignedChecklistData: List<AssignedChecklistData>) {
        mAuditChecklist.addAll(assignedChecklistData)
        notifyDataSetChanged()
        // Reopens the scroll trigger only after the new page is in the list, so the next
        // end-of-list scroll asks for the page after it.
        setLoaded()
    }
    override fun getItemCount(): Int {
        return mAuditChecklist.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the entry's own flag, not from its position, so a loading row
        // can sit anywhere in the list.
        return if (mAuditChecklist[position].isLoading) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    inner class AuditCheckListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChecklistName: AppCompatTextView = itemView.findViewById(R.id.tx_lmcheck_name)
        val btStart: AppCompatButton = itemView.findViewById(R.id.btn_start)

        fun bind(checklistData: AssignedChecklistData) {
            tvChecklistName.text = checklistData.checklist_name
            // A fresh listener is set on every bind, so a recycled row reports its current entry
            // rather than one bound earlier.
            itemView.setOnClickListener {
                onClickEvent.invoke(checklistData)
            }
        }
    }


    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar

        init {
            progressBar = view.findViewById(R.id.progressBar)
        }
    }
}
