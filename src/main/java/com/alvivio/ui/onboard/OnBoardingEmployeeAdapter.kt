/*
 * Shows onboarding employee records in a RecyclerView, with some rows drawn as loading spinners.
 * The caller hands over a list with setEmployeesList and attaches paging with
 * initializeScrollListener. When scrolling reaches the end, onLoadMore is called once and the
 * isLoading gate stays closed until setLoaded reopens it. Each item's own isLoading flag picks its
 * view type. Normal rows show the status, name, formatted creation time and day, and forward
 * clicks to the onViewClick and onEditClick lambdas.
 */
package com.alvivio.ui.onboard

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.EmployeeOnBoardDetails
import com.alvivio.ui.OnLoadMoreListener

import java.text.SimpleDateFormat

class OnBoardingEmployeeAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_LOADING = 1
    /**
     * Returned by getItemViewType for every row whose isLoading flag is not true.
     */
    private var VIEW_TYPE_ITEM: Int = 0
    /**
     * Holds the very list object the caller passed in, since a cast makes no copy, so changes made
     * by the caller or by addLoader show up here.
     */
    private var employeeDetails: MutableList<EmployeeOnBoardDetails>? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Paging gate; while true, scrolling cannot trigger another onLoadMore.
     */
    private var isLoading = false
    /**
     * Defaults to a no-op, so clicks are ignored until the caller assigns a handler.
     */
    var onViewClick: (position: Int, item: EmployeeOnBoardDetails) -> Unit = { _, _ -> }
    var onEditClick: (item: EmployeeOnBoardDetails) -> Unit = { }

    inner class LoadingEmployeeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * The edit icon appears only for status 2, the code getStatus labels "Reject".
     */
    private fun processStatusForEdit(status: Int, ivEdit: ImageView) {
        if (status == 2) {
            ivEdit.visibility = View.VISIBLE
        } else {
            ivEdit.visibility = View.GONE
        }
    }

    inner class EmployeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @RequiresApi(Build.VERSION_CODES.M)
        fun bind() {
            // The !! assertions throw if the list or the row's status is null.
            itemView.findViewById<AppCompatTextView>(R.id.tv_status).text =
                getStatus(employeeDetails?.get(adapterPosition)?.status!!)
            itemView.findViewById<AppCompatTextView>(R.id.tv_status)
                .setTextColor(getStatusColour(employeeDetails?.get(adapterPosition)?.status!!, itemView.context))
            itemView.findViewById<AppCompatTextView>(R.id.tv_name).text =
                employeeDetails?.get(adapterPosition)?.employee_name
            // The time pattern uses "hh:mm a"; with an English locale, hour 14 minute 07 gives
            // "02:07 PM", and any lowercase "am"/"pm" is upper-cased.
            itemView.findViewById<AppCompatTextView>(R.id.created_time).text =
                getDateTimeFormate(employeeDetails!![adapterPosition].created_at).replace("am", "AM")
                        .replace("pm", "PM")
            itemView.findViewById<AppCompatTextView>(R.id.created_day).text =
                getDateFormate(employeeDetails!![adapterPosition].created_at)
            // adapterPosition is read when the click happens, not at bind time, so the click
            // reports the row's current position.
            itemView.findViewById<CardView>(R.id.card_view).setOnClickListener {
                onViewClick(adapterPosition, employeeDetails!![adapterPosition])
            }
            processStatusForEdit(
                employeeDetails?.get(adapterPosition)?.status!!,
                itemView.findViewById(R.id.iv_edit)
            )
            itemView.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
                onEditClick(employeeDetails?.get(adapterPosition)!!)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateFormate(createdDate: String): String {
        // Input must match "yyyy-MM-dd HH:mm:ss", or parse throws ParseException; both formats use
        // the default locale and time zone.
        val df: java.text.DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = df.parse(createdDate)
        val outputformat: java.text.DateFormat = SimpleDateFormat("dd MMM yyyy")
        return outputformat.format(date.time)
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateTimeFormate(createdDate: String): String {
        val df: java.text.DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = df.parse(createdDate)
        val outputformat: java.text.DateFormat = SimpleDateFormat("hh:mm a")
        return outputformat.format(date.time)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getStatusColour(status: Int, context: Context): Int {
        // Status 0 and 1 get their own colours; every other value, including 2, gets the error
        // colour.
        return when (status) {
            0 -> context.resources.getColor(R.color.colorAccent)
            1 -> context.resources.getColor(R.color.color_greenish_turquoise)
            else -> context.resources.getColor(R.color.design_default_color_error)
        }
    }


    /**
     * Appends the item, typically one flagged isLoading to show a spinner row, and does nothing if
     * no list is set; it does not call any notify method.
     */
    fun addLoader(emp: EmployeeOnBoardDetails) {
        employeeDetails?.add(emp)
    }

    fun setEmployeesList(list: List<EmployeeOnBoardDetails>?) {
        // Unchecked cast; a null list leaves the adapter with zero items.
        employeeDetails = list as MutableList<EmployeeOnBoardDetails>?
    }

    fun initializeScrollListener(recyclerView: RecyclerView) {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                if (!isLoading) {
                    // Example: 5 visible rows starting at position 15 with 20 total gives 20 >=
                    // 20, so loading starts. The >= 0 check rules out NO_POSITION (-1).
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener?.onLoadMore()
                        }
                        // Set even when no listener is attached, which blocks later triggers until
                        // setLoaded runs.
                        isLoading = true
                    }
                }
            }
        })
    }

    /**
     * Must be called after each page load finishes, or no further onLoadMore calls happen.
     */
    fun setLoaded() {
        isLoading = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types other than 0 and 1 fall back to the employee row layout.
        return if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_emp_onboarding, parent, false)
            EmployeeHolder(view)
        } else if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false)
            LoadingEmployeeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_emp_onboarding, parent, false)
            EmployeeHolder(view)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingEmployeeViewHolder) {
            holder.progressBar.isIndeterminate = true
        } else if (holder is EmployeeHolder) {
            holder.bind()
        }
    }

    val allList: MutableList<EmployeeOnBoardDetails>?
        get() = employeeDetails

    override fun getItemCount(): Int {
        // Returns 0 both for a null list and for an empty one.
        return if (employeeDetails.isNullOrEmpty())
            0
        else
            employeeDetails!!.size

    }

    override fun getItemViewType(position: Int): Int {
        // Uses the item's own isLoading field, not the adapter's paging flag.
        return if (employeeDetails?.get(position)?.isLoading == true) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    private fun getStatus(status: Int): String {
        return when (status) {
            // Any status other than 0, 1 or 2 shows as an empty label.
            0 -> "Pending"
            1 -> "Accept"
            2 -> "Reject"
            else -> ""
        }
    }
}
