/*
 * Shows a paged list of sites in a RecyclerView, one row per site code, and highlights the row the
 * user last tapped. New pages arrive through setData, which appends to mSiteList and clears
 * isLoading. The scroll listener installed by initializeScrollListener asks the OnLoadMoreListener
 * for more and then sets isLoading. From then on it sends no further request until setData or
 * setLoaded runs. Entries whose isLoading flag is true are drawn as a progress row instead of a
 * site. Row taps go to the listener given to seOnItemClick and move the highlight.
 */
package com.alvivio.ui.audits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.SiteByUser
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.ui.attendance.EmployeeAttendanceAdapter

class SiteSelectionAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_TYPE_ITEM            = 0
    private val VIEW_TYPE_LOADING         = 1

    var mSiteList                         = mutableListOf<SiteByUser>()
    /**
     * True from the moment a load-more request is sent until setData or setLoaded runs; while it
     * is true the scroll listener sends no further request.
     */
    var isLoading                         = false
    private var onLoadMoreListener        : OnLoadMoreListener?   = null
    private var mOnItemClickListener      : OnItemClickListener?  = null
    /**
     * Adapter position of the tapped row; -1 means no row is highlighted until the first tap.
     */
    private var row_index                 : Int                   = -1

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener      =  mOnLoadMoreListener
    }

    fun getList(): MutableList<SiteByUser>{
        return mSiteList
    }

    /**
     * Call this only once the RecyclerView has a LinearLayoutManager, since the cast throws
     * otherwise; the manager is captured here, so replacing it later leaves the listener reading
     * the old one.
     */
    fun initializeScrollListener(recyclerView: RecyclerView){
        val layoutManager : LinearLayoutManager    = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount        = layoutManager.childCount
                val totalItemCount          = layoutManager.itemCount
                val firstVisibleItemPosition      = layoutManager.findFirstVisibleItemPosition()

                if (!isLoading) {
                    // Fires when the last child reaches the end of the data: 8 visible children
                    // starting at position 12 with 20 items gives 20 >= 20. The second test rules
                    // out -1, which the layout manager returns when nothing is visible.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener!!.onLoadMore()
                        }
                        // Set even when no listener exists, so further scrolling stays quiet until
                        // setData or setLoaded clears it.
                        isLoading = true
                    }
                }

            }
        })

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SiteSelectionViewHolder){
                holder.bindItems()
        }else if (holder is EmployeeAttendanceAdapter.LoadingViewHolder){
                holder.progressBar.isIndeterminate = true
        }
    }

    /**
     * Appends rather than replaces, so each page extends the list; clearing isLoading afterwards
     * lets the next scroll to the end request another page.
     */
    fun setData(siteList: List<SiteByUser>){
        this.mSiteList.addAll(siteList)
        notifyDataSetChanged()
        setLoaded()
    }

    override fun getItemCount(): Int {
        return mSiteList.size
    }

    /**
     * Both getters return the same live list, so a caller's edits change what is shown without any
     * notify call.
     */
    fun getSiteList(): MutableList<SiteByUser>{
        return mSiteList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_designation, parent, false)
            return SiteSelectionViewHolder(view)
        }else if (viewType == VIEW_TYPE_LOADING){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_designation, parent, false)
            return SiteSelectionViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only an explicit true marks a loading placeholder; any other value of the flag yields a
        // site row.
        return if (mSiteList[position].isLoading == true) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }


    inner class SiteSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){


        fun bindItems() {
            val designationTv : TextView                  = itemView.findViewById(R.id.designation_tv)
            designationTv.text = mSiteList[adapterPosition].site_code

            // The background is set in both branches because views are recycled and would
            // otherwise keep the colour of a row bound earlier.
            if (row_index == adapterPosition){
                designationTv.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_off_white))
            }else{
                designationTv.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_white))
            }

            // seOnItemClick must have run before any tap, because the listener is dereferenced
            // with !!; the full refresh afterwards repaints both the old and the new highlighted
            // row.
            itemView.setOnClickListener {
                mOnItemClickListener!!.onItemClick(itemView, adapterPosition)
                row_index = adapterPosition
                notifyDataSetChanged()
            }
        }
    }


    inner class LoadingViewHolder(view : View) : RecyclerView.ViewHolder(view){
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    }

    fun seOnItemClick(onItemClickListener: OnItemClickListener){
        mOnItemClickListener                    = onItemClickListener
    }

    fun setLoaded(){
        isLoading = false
    }
}
