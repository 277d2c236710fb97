/*
 * Feeds a RecyclerView with employee attendance rows, and with spinner rows for any list entry
 * whose isLoading flag is set. The caller passes in the list with setEmployeesData, sets the
 * currentDay and previousDay flags, and attaches the click and load-more listeners. Binding reads
 * those flags to choose each row's status text, colors, in/out time visibility and edit icon.
 * initializeScrollListener calls onLoadMore once the last row is on screen and then sets
 * isLoading, which blocks further calls until setLoaded clears it, so every page load must end
 * with setLoaded.
 */
package com.alvivio.ui.attendance

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.Employee
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SilaUtils

class EmployeeAttendanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by setEmployeesData; getItemCount, getItemViewType and onBindViewHolder
     * all index this same list by position.
     */
    private var employeesList: List<Employee> = ArrayList()

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Read at bind time by bindItems and changeEditIconState, so a change only affects rows bound
     * afterwards.
     */
    private var currentDay : Boolean = false
    /**
     * When true, a present row with no clock-out shows the edit icon even though currentDay is
     * false.
     */
    private var previousDay : Boolean = false
    private var VIEW_TYPE_ITEM: Int = 0
    private val VIEW_TYPE_LOADING: Int = 1

    internal var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Guard for the scroll listener: true from the moment onLoadMore is requested until setLoaded
     * runs.
     */
    internal var isLoading: Boolean = false

    /**
     * BindItems the data to the view
     * */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class, which onCreateViewHolder chose from getItemViewType for
        // the same position.
        when (holder) {
            is AttendanceViewHolder -> holder.bindItems(employeesList[position])
            is LoadingViewHolder -> holder.progressBar.isIndeterminate = true
        }
    }

    /**
     * Setting the load more listener to the adapter
     * */
    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * Logic and implementation of calling load more implementation
     * */
    fun initializeScrollListener(recyclerView: RecyclerView) {
        // The cast needs a LinearLayoutManager already set on the RecyclerView; with any other
        // manager, or none, it fails.
        val linearLayoutManager: LinearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        // Adding scroll listener to the recycler view
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = linearLayoutManager.itemCount
                val visibleItemCount = linearLayoutManager.childCount
                val firstVisibleItem =
                    linearLayoutManager.findFirstVisibleItemPosition()
                if (!isLoading) {
                    // Fires when the last visible row reaches the end: with 20 items, the first
                    // visible at 15 and 5 children on screen, 5 + 15 >= 20 triggers;
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the
                    // second check skips that case.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount
                        && firstVisibleItem >= 0
                    ) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener!!.onLoadMore()
                        }
                        // Set even when no listener is attached, so no later scroll triggers
                        // anything until setLoaded is called.
                        isLoading = true
                    }
                }
            }
        })
    }

    /**
     * Getting the size of the employee list
     * */
    override fun getItemCount(): Int {
        return employeesList.size
    }

    /**
     * Returning the view type of the item at the given position
     * */
    override fun getItemViewType(position: Int): Int {
        // An entry flagged isLoading is a placeholder drawn as a progress row instead of an
        // employee.
        return if (employeesList[position].isLoading) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM;
    }

    /**
     * Setting the employees data to the view holder
     * */
    fun setEmployeesData(employeesList: List<Employee>) {
        // Only swaps the reference; the caller must notify the adapter before the rows redraw.
        this.employeesList = employeesList
    }


    /**
     * Setting whether the shown day is the current day
     * */
    fun isCurrentDay(currentDay : Boolean) {
        this.currentDay = currentDay
    }

    /**
     * Setting whether the shown day is the previous day
     * */
    fun isPreviousDay(previousDay: Boolean) {
        this.previousDay = previousDay
    }

    /**
     * Creating the view holder for the view type
     * */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two constants falls back to the employee row layout.
        return when (viewType) {

            VIEW_TYPE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_employee_attendance, parent, false)
                AttendanceViewHolder(view)
            }

            VIEW_TYPE_LOADING -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_employee_attendance, parent, false)
                AttendanceViewHolder(view)
            }
        }

    }

    /**
     * Attendance item click listener
     * */
    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Setting the loading is done
     * */
    fun setLoaded() {
        // Re-arms the scroll listener so that the next scroll to the bottom can request another
        // page.
        isLoading = false
    }

    /**
     * View Holder implementation
     * */
    inner class AttendanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(employee: Employee) {

            // Name, code and designation are set on every bind, whatever the attendance state.
            itemView.findViewById<AppCompatTextView>(R.id.employee_name).text =
                employee.employee_name

            itemView.findViewById<AppCompatTextView>(R.id.employee_code).text =
                itemView.context.getString(R.string.emp_code, employee.employee_code)

            itemView.findViewById<AppCompatTextView>(R.id.employee_designation).text =
                itemView.context.getString(R.string.emp_design, employee.designation_name)

            // No attendance code gives a red status with either the current-day default text and
            // both in/out placeholders shown, or the past-day default text with them hidden.
            if (employee.attendance.isNullOrEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.employee_status).setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.color_carnation)
                )
                if (currentDay) {
                    itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_default)
                    itemView.findViewById<AppCompatTextView>(R.id.in_empty_text).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.out_empty_text).visibility =
                        View.VISIBLE
                }else{
                    itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_default_past)
                    itemView.findViewById<AppCompatTextView>(R.id.in_empty_text).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.out_empty_text).visibility =
                        View.GONE
                }
                // With no attendance there are no times to show, so both time views are hidden in
                // either case.
                itemView.findViewById<AppCompatTextView>(R.id.in_time).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.out_time).visibility = View.GONE
                changeEditIconState(itemView, View.VISIBLE)
            } else {
                // attendance must be numeric text, because toInt throws otherwise. This when sets
                // only colors and visibility; the status text comes from the second when below. A
                // code matching neither block leaves the views as the previous binding of this
                // recycled holder set them.
                when (employee.attendance!!.toInt()) {
                    AppConstants.ATTENDANCE_STATUS_ABSENT, AppConstants.ATTENDANCE_STATUS_WEEK_OFF,
                    AppConstants.ATTENDANCE_STATUS_HOLIDAY, AppConstants.ATTENDANCE_STATUS_COMP_OFF -> { //Absent || Weekoff || Holiday || Compoff

                        // Non-working statuses have no times, so the edit icon and all four time
                        // views are hidden.
                        changeEditIconState(itemView, View.INVISIBLE)
                        itemView.findViewById<AppCompatTextView>(R.id.in_empty_text).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.out_empty_text).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.in_time).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.out_time).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.employee_status).setTextColor(
                            ContextCompat.getColor(itemView.context, R.color.color_carnation)
                        )

                    }
                    // Present statuses show the formatted clock-in time and a green status; the
                    // out-time and edit icon depend on whether time_out holds a real time.
                    AppConstants.ATTENDANCE_STATUS_PRESENT, AppConstants.ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY, AppConstants.ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF -> {
                        itemView.findViewById<AppCompatTextView>(R.id.in_empty_text).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.in_time).visibility =
                            View.VISIBLE

                        val inTimeText = SpannableString(
                            itemView.context.getString(
                                R.string.in_time,
                                SilaUtils.formatTimeFromServer(employee.time_in)
                            )
                        )
                        // Colors only the first two characters of the formatted in-time text.
                        inTimeText.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    itemView.findViewById<AppCompatTextView>(R.id.in_time).context,
                                    R.color.color_duke_orange
                                )
                            ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        itemView.findViewById<AppCompatTextView>(R.id.in_time).text = inTimeText

                        // A zero time_out, in either format, is taken to mean the employee has not
                        // clocked out yet.
                        if (employee.time_out.equals("00:00:00") || employee.time_out.equals("00:00")) {
                            itemView.findViewById<AppCompatTextView>(R.id.out_empty_text).visibility =
                                View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.out_time).visibility =
                                View.GONE
                            changeEditIconState(itemView, View.VISIBLE)
                            // Overrides changeEditIconState, which hides the icon whenever
                            // currentDay is false.
                            if (previousDay) {
                                itemView.findViewById<ImageView>(R.id.edit_icon).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.out_empty_text).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.out_time).visibility =
                                View.VISIBLE
                            changeEditIconState(itemView, View.INVISIBLE)
                        }

                        // Built even when out_time is hidden, so in that case it holds the
                        // formatted zero time.
                        val outTimeText = SpannableString(
                            itemView.context.getString(
                                R.string.out_time,
                                SilaUtils.formatTimeFromServer(employee.time_out)
                            )
                        )
                        // Here the first three characters are colored, against two for the in-time
                        // text.
                        outTimeText.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    itemView.findViewById<AppCompatTextView>(R.id.in_time).context,
                                    R.color.color_duke_orange
                                )
                            ), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        itemView.findViewById<AppCompatTextView>(R.id.out_time).text = outTimeText

                        itemView.findViewById<AppCompatTextView>(R.id.employee_status).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.color_greenish_turquoise
                            )
                        )

                    }


                }
                when (employee.attendance!!.toInt()) {
                    AppConstants.ATTENDANCE_STATUS_ABSENT -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_absent)
                    AppConstants.ATTENDANCE_STATUS_PRESENT -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_present)
                    AppConstants.ATTENDANCE_STATUS_WEEK_OFF -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_week_off)
                    AppConstants.ATTENDANCE_STATUS_HOLIDAY -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_holiday)
                    AppConstants.ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_poh)
                    AppConstants.ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_pow)
                    AppConstants.ATTENDANCE_STATUS_COMP_OFF -> itemView.findViewById<AppCompatTextView>(R.id.employee_status).text =
                        itemView.context.resources.getString(R.string.attendance_comp_off)
                }
            }

            // Reassigned on every bind; adapterPosition is read when the click happens, so it
            // reflects the holder's current place in the list.
            itemView.setOnClickListener(View.OnClickListener { view ->
                mOnItemClickListener!!.onItemClick(itemView, adapterPosition)
            })

        }

    }

    /**
     * Outside the current day the icon is always INVISIBLE, whatever visible asks for; bindItems
     * may then force it visible for previousDay.
     */
    fun changeEditIconState(view: View, visible: Int) {
        if (currentDay) {
            view.findViewById<ImageView>(R.id.edit_icon).visibility = visible
        }else {
            view.findViewById<ImageView>(R.id.edit_icon).visibility = View.INVISIBLE
        }
    }

    /**
     * Loading view holder shown while more employees load
     * */
    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    }
}
