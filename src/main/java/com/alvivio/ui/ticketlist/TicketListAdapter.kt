/*
 * Shows a paged list of tickets in a RecyclerView, drawing a spinner row for any entry whose
 * isLoading flag is set and a ticket row for the rest. A scroll listener added by
 * initializeScrollListener asks the load-more listener for the next page once the list end is in
 * view. It then sets isLoading so the request fires only once, until the caller calls setLoaded.
 * The list is replaced by setTicketList or extended by addLoader, and none of these methods notify
 * the RecyclerView, so the caller must. Tapping a row's view link passes that ticket's id and
 * priority to onViewClick.
 */
package com.alvivio.ui.ticketlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.TicketItem
import com.alvivio.ui.OnLoadMoreListener

class TicketListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; the scroll check sets isLoading even when no listener is set.
     */
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * These two values are what getItemViewType returns and onCreateViewHolder switches on.
     */
    private val VIEW_TYPE_LOADING: Int = 1
    private var VIEW_TYPE_ITEM: Int = 0
    /**
     * Guards against repeated load-more requests; set by the scroll listener and cleared only by
     * setLoaded.
     */
    var isLoading: Boolean = false
    var onViewClick : (ticketId: Int, priority: Int) -> Unit = { _, _ -> }

    /**
     * Declared lateinit but assigned in init, so it is always initialised.
     */
    lateinit var mTicketList: MutableList<TicketItem>

    init {
        mTicketList = ArrayList()
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, or the cast throws.
     */
    fun initializeScrollListener(recyclerView: RecyclerView) {
        val linearLayoutManager: LinearLayoutManager
        linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()

                if (!isLoading) {
                    // Fires when the last item is in view, e.g. 5 visible children starting at
                    // position 15 of 20 gives 20 >= 20.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // findFirstVisibleItemPosition returns -1 when no item is laid out, so
                        // nothing is requested then.
                        if (pastVisiblesItems >= 0) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener!!.onLoadMore()
                            }
                            // Without a later setLoaded call, scrolling never asks for another
                            // page.
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    /**
     * Call this once a page request finishes, whether it succeeded or failed, to re-arm the scroll
     * trigger.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setTicketList(tickets: List<TicketItem>?) {
        // Copies the given list, so later changes to the argument don't reach the adapter; a null
        // argument throws.
        this.mTicketList = tickets?.toMutableList()!!
    }

    fun addLoader(ticket: TicketItem) {
        mTicketList.add(ticket)
    }

    /**
     * Returns the live list rather than a copy, so edits through it change what the adapter shows.
     */
    val allList: MutableList<TicketItem> get() {
        return mTicketList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder?
        val inflater = LayoutInflater.from(parent.context)

        // Any unknown view type falls back to a ticket row.
        if (viewType == VIEW_TYPE_ITEM) {
            viewHolder = TicketListHolder(inflater.inflate(R.layout.item_ticket_list, parent, false))
        } else if (viewType == VIEW_TYPE_LOADING) {
            viewHolder = LoadingTicketViewHolder(inflater.inflate(R.layout.item_loading, parent, false))
        } else {
            viewHolder = TicketListHolder(inflater.inflate(R.layout.item_ticket_list, parent, false))
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mTicketList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The row type comes from the item's own isLoading flag, not from its position.
        return if (mTicketList[position].isLoading) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingTicketViewHolder) {
            holder.progressBar.isIndeterminate = true
        }else if (holder is TicketListHolder) {
            holder.bind()
        }
    }

    inner class TicketListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The serial number is the position plus one, so position 0 shows "1".
            itemView.findViewById<AppCompatTextView>(R.id.ticket_slno).text = (adapterPosition + 1).toString()
            // Only an empty ticket number is shown as a dash; null is passed through
            itemView.findViewById<AppCompatTextView>(R.id.ticket_no).text = mTicketList[adapterPosition].ticket_number.let {
                if (it != null && it.isEmpty()) {
                    "-"
                } else {
                    it
                }
            }
            // Status and priority must be non-null; codes are turned into labels, e.g. status 2
            // becomes "In Progress".
            itemView.findViewById<AppCompatTextView>(R.id.ticket_status).text = getStatus(mTicketList[adapterPosition].status!!)
            itemView.findViewById<AppCompatTextView>(R.id.ticket_issue).text = mTicketList[adapterPosition].issue
            itemView.findViewById<AppCompatTextView>(R.id.ticket_priority).text = getPriorityStatus(mTicketList[adapterPosition].priority!!)
            itemView.findViewById<AppCompatTextView>(R.id.view_ticket).setOnClickListener {
                // adapterPosition is read at click time, so the id comes from whatever ticket
                // holds this row then.
                onViewClick.invoke(mTicketList[adapterPosition].id!!, mTicketList[adapterPosition].priority!!)
            }
        }
    }

    /**
     * Any code other than 1 to 3 gives an empty label.
     */
    private fun getPriorityStatus(status: Int): String {
        return when(status) {
            1 -> "Low"
            2 -> "Medium"
            3 -> "High"
            else -> ""
        }
    }

    private fun getStatus(status: Int): String {
        return when (status) {
            1 -> "To do"
            2 -> "In Progress"
            3 -> "Closed"
            4 -> "Delayed"
            else -> ""
        }
    }

    /**
     * Holds the spinner shown for a placeholder entry.
     */
    inner class LoadingTicketViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)

    }
}
