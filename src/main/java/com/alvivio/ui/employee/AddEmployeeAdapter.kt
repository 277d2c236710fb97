/*
 * Adapter that shows a paged list of employees in a RecyclerView, with a spinner row for any entry
 * whose isLoading flag is set. The caller supplies the list through setEmployeesData, and
 * initializeScrollListener watches scrolling. Once the end of the list is reached, it calls
 * onLoadMore one time and then sets isLoading. No further page is requested until setLoaded clears
 * that flag. Row clicks go to the listener given to setOnItemClick.
 */
package com.alvivio.ui.employee

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.Employee
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import java.util.ArrayList

class AddEmployeeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setEmployeesData; the adapter never changes it.
     */
    private var employeesList: List<Employee> = ArrayList<Employee>()

    private var mOnItemClickListener: OnItemClickListener? = null
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Blocks repeat page requests between onLoadMore and setLoaded.
     */
    private var isLoading: Boolean = false

    /**
     * This does not call a notify method, so the caller has to refresh the view after swapping the
     * list.
     */
    fun setEmployeesData(employeesList: List<Employee>) {
        this.employeesList = employeesList
    }


    override fun getItemCount(): Int {
        return employeesList.size
    }


    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    fun initializeScrollListener(recyclerView: RecyclerView) {
        // The as-cast throws if the RecyclerView has no LinearLayoutManager.
        val linearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = linearLayoutManager.itemCount
                val visibleItemCount: Int = linearLayoutManager.childCount
                // Is -1 (NO_POSITION) when no child is laid out, which the check below excludes.
                // Example: 20 items, 5 visible, first at 15 gives 5 + 15 >= 20, which fires.
                val firstVisibleItem: Int = linearLayoutManager.findFirstVisibleItemPosition()
                // Request the next page once the end of the list is visible
                if (!isLoading && visibleItemCount
                    + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0
                ) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener!!.onLoadMore()
                    }
                    // Is set even with no listener, so paging stays blocked until setLoaded is
                    // called.
                    isLoading = true
                }
            }
        })
    }

    /**
     * The row type comes from the model's isLoading flag, so the caller adds a placeholder
     * Employee to show the spinner.
     */
    override fun getItemViewType(position: Int): Int {
        return if (employeesList[position].isLoading) {
            VIEW_TYPE_LOADING
        } else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when {
            viewType == VIEW_TYPE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_employee, parent, false)
                AddEmployeeViewHolder(view)
            }
            viewType == VIEW_TYPE_LOADING -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_employee, parent, false)
                AddEmployeeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddEmployeeViewHolder) {
            holder.bindItems(employeesList[position])
        } else if (holder is LoadingViewHolder) {
            holder.progressBar.setIndeterminate(true)
        }

    }

    inner class AddEmployeeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up the views on each bind and replaces the click handler each time.
         */
        fun bindItems(employee: Employee) {
            itemView.findViewById<AppCompatTextView>(R.id.employee_name).text =
                employee.employee_name
            itemView.findViewById<AppCompatTextView>(R.id.employee_code).text =
                itemView.context.getString(R.string.emp_code, employee.employee_code)
            itemView.setOnClickListener {
                // Throws NullPointerException if setOnItemClick was never called. The click
                // reports the holder's current adapterPosition, not the position from bind time.
                mOnItemClickListener!!.onItemClick(
                    itemView, adapterPosition
                )
            }

        }

    }

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    /**
     * Must be called after each page arrives, or the scroll listener never asks for another page.
     */
    fun setLoaded() {
        isLoading = false
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    }
}
