/*
 * Shows a site's employees and their attendance for a day picked from a calendar strip, loading
 * online results page by page through the presenter and switching to a locally stored list when
 * the offline callback arrives. onViewCreated builds the date list and views, then requests page 1
 * for the selected date. Calendar taps, searches and load-more all reset or advance the shared
 * currentPage, isLoadMore, totalEmployees and employeesList, and the adapter is handed that same
 * list. Tapping an employee opens EditAttendanceActivity, and the returned values are written back
 * into the row at selectedEmployeePosition. Each load path is gated by
 * validateLoginUserPermissions.
 */
package com.alvivio.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.alvivio.R
import com.alvivio.db.DbManager
import com.alvivio.db.SyncData
import com.alvivio.model.Employee
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.ui.calendar.Date
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

class SiteEmployeesListFragment : BaseMvpFragment<SiteEmployeesContract.View, SiteEmployeesPresenter>(),
    SiteEmployeesContract.View, OnItemClickListener, OnLoadMoreListener, View.OnKeyListener, TextWatcher {

    /**
     * Page number sent with the next request; date changes and new searches reset it to 1, and
     * onLoadMore increments it.
     */
    private var currentPage = 1
    /**
     * Row total reported by the server, or the offline list's size; onLoadMore stops requesting
     * pages once employeesList reaches this size.
     */
    private var totalEmployees = 0
    /**
     * Index into datesList; the default 3 is the position onItemClick treats as the current day,
     * matching isCurrentDay(true) in initViews.
     */
    private var selectedDatePosition = 3
    /**
     * Row opened in EditAttendanceActivity; onActivityResult writes its result back to this index,
     * so the list must not be reordered while that activity is open.
     */
    private var selectedEmployeePosition = 0
    /**
     * Same list the adapter displays, so row positions from adapter clicks index into it directly;
     * it is cleared and appended in place.
     */
    private var employeesList: MutableList<Employee>? = ArrayList()
    private var datesList: ArrayList<Date>? = null
    private var mAdapter: EmployeeAttendanceAdapter? = null
    /**
     * True while a page request with a loading placeholder row is pending; showSiteEmployeesList
     * then removes the last row before appending.
     */
    private var isLoadMore = false
    override var mPresenter: SiteEmployeesPresenter = SiteEmployeesPresenter()
    /**
     * Set by the offline callback and cleared by the online one; selects local filtering for
     * search and disables load-more.
     */
    private var isOffline = false
    /**
     * Unfiltered snapshot of the offline day, so each offline search filters from all rows rather
     * than the previous result.
     */
    private var offlineEmployeesList: List<Employee> = ArrayList()

    override fun showOfflineEmployeesList(employeesList: List<Employee>) {
        // Later clear() and add() calls mutate this list, so the caller must pass a list that is
        // mutable at runtime. A copy of the whole day is kept for the offline search.
        this.employeesList = employeesList as MutableList<Employee>
        offlineEmployeesList = employeesList.toList()
        GsonBuilder().create()
        // Total equals the loaded size, so even without the isOffline check onLoadMore would not
        // ask for more.
        totalEmployees = employeesList.size
        setDataToAdapter(employeesList)
        isOffline = true
    }


    /**
     * Reloads the offline list for the selected date; unlike getSelectedDate the date string has
     * no 00:00:00 time suffix.
     */
    override fun showOfflineData() {
        val selectedDate = datesList!![selectedDatePosition]
        mPresenter.loadOfflineEmployeesList(
            activity!!,
            "${selectedDate.year}-${selectedDate.numOfMonth}-${selectedDate.dayOfMonth}"
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_attendance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The calendar's item clicks come back to this fragment's onItemClick; datesList must be
        // set before getSelectedDate is called below.
        datesList = initCalendarView(view.findViewById(R.id.calendar_recycler_view), this)

        initViews()

        // Without permission no request is made, and the list is replaced by a message.
        if (validateLoginUserPermissions()) {
            // site_id and user_id are stored as strings; toInt throws NumberFormatException if
            // either is not numeric.
            mPresenter.loadSiteEmployeesList(
                SharedPreferenceUtils.readString(
                    activity,
                    "auth_token"
                ),
                SharedPreferenceUtils.readString(activity, "site_id")
                    .toInt(),
                getSelectedDate(),
                currentPage,
                false,
                SharedPreferenceUtils.readString(activity, "user_id").toInt()
            )
        } else {
            view.findViewById<RecyclerView>(R.id.employee_attendance_recycler_view).visibility =
                View.GONE
            view.findViewById<AppCompatTextView>(R.id.no_employees_available).visibility =
                View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.no_employees_available).text =
                "No Permission Available"
        }
    }

    /**
     * Wires the adapter and listeners; relies on view being non-null, so it is only called from
     * onViewCreated.
     */
    private fun initViews() {
        view!!.findViewById<AppCompatTextView>(R.id.calendar_selcted_month).text =
            SilaUtils.getCurrentMonth()
        view!!.findViewById<RecyclerView>(R.id.employee_attendance_recycler_view).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mAdapter = EmployeeAttendanceAdapter()
        mAdapter?.initializeScrollListener(view!!.findViewById(R.id.employee_attendance_recycler_view))
        mAdapter?.isCurrentDay(true)
        // Handles employee row taps; calendar taps go to the fragment's own onItemClick instead.
        mAdapter?.setOnItemClick(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                selectedEmployeePosition = position
                val intent = Intent(activity, EditAttendanceActivity::class.java)
                intent.putExtra("selected_date", selectedDatePosition)
                intent.putExtra("emp_name", employeesList!![position].employee_name)
                intent.putExtra("emp_code", employeesList!![position].employee_id)
                intent.putExtra("emp_code_ui", employeesList!![position].employee_code)
                intent.putExtra("emp_site_id", employeesList!![position].employee_site_id)
                intent.putExtra("emp_designation", employeesList!![position].designation_name)
                intent.putExtra("designation_id", employeesList!![position].designation_id)
                // onActivityResult does not check this request code and acts on any result that
                // carries data.
                startActivityForResult(intent, 1111)
            }
        })
        mAdapter?.setOnLoadMoreListener(this)
        view!!.findViewById<RecyclerView>(R.id.employee_attendance_recycler_view).adapter =
            mAdapter

        view!!.findViewById<EditText>(R.id.search_edit_text)
            .setOnKeyListener(this)

        // With text present, the icon acts as a clear button: it empties the field, then reloads
        // the day from the database when offline, or runs an empty online search.
        view!!.findViewById<ImageView>(R.id.search_icon)
            .setOnClickListener {
                if (view!!.findViewById<EditText>(R.id.search_edit_text).text.toString().isNotEmpty()) {
                    view!!.findViewById<EditText>(R.id.search_edit_text).setText("")
                    view!!.findViewById<ImageView>(R.id.search_icon).setImageResource(R.drawable.ic_search)
                    if (isOffline) {
                        showOfflineData()
                    } else {
                        searchWithQuery()
                    }

                }
            }
        view!!.findViewById<EditText>(R.id.search_edit_text)
            .addTextChangedListener(this)

        // If loadEmployeeAttendanceFromDbToSync(1, siteId) returns no rows,
        // refreshDatabase(siteId, true) runs; otherwise getNumberOfItemsFromServer runs.
        view!!.findViewById<ImageView>(R.id.sync_button).setOnClickListener {
            // To update all attendance records from local db to server
            if (SilaUtils.isInternetConnectionAvailable(activity!!)) {
                val siteId = SharedPreferenceUtils.readString(context, "site_id")
                val empList = DbManager(context).loadEmployeeAttendanceFromDbToSync(1, siteId)
                if (empList.isEmpty()) {
                    val syncData = SyncData(context)
                    syncData.refreshDatabase(siteId, true)
                } else {
                    val syncData = SyncData(context)
                    syncData.getNumberOfItemsFromServer()
                }
            } else {
                showToast(getString(R.string.internet_connection_unavailable))
            }
        }

    }

    /**
     * Only swaps the icon, cancel while text is present and search when empty; a search itself
     * starts from the Enter or Search key or the icon.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            view!!.findViewById<ImageView>(R.id.search_icon).setImageResource(R.drawable.ic_cancel_icon)
        } else {
            view!!.findViewById<ImageView>(R.id.search_icon).setImageResource(R.drawable.ic_search)
        }
    }

    /**
     * Search fires on key-down only. Returning false lets the EditText and the activity still
     * handle every key, such as Back.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SEARCH -> {
                    searchWithQuery()
                }
            }
            return false
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Hides the keyboard first, then searches for the current field text, offline or online.
     */
    private fun searchWithQuery() {
        val imm = view!!.findViewById<EditText>(R.id.search_edit_text).context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.findViewById<EditText>(R.id.search_edit_text).windowToken, 0)

        if (validateLoginUserPermissions()) {
            currentPage = 1
            // Offline search filters the whole day as last loaded from the database, so each
            // search starts from all rows. The match is a case-sensitive substring of
            // employee_code.
            if (isOffline) {
                // Offline: filter the loaded list locally by employee code
                val filteredList = offlineEmployeesList.filter {
                    // An empty query matches every row, so clearing the field and searching
                    // restores the whole offline day.
                    it.employee_code.contains(view!!.findViewById<EditText>(R.id.search_edit_text).text.toString())
                }
                totalEmployees = filteredList.size
                // employeesList is replaced so that row clicks and onActivityResult index into the
                // filtered rows the adapter shows.
                employeesList = filteredList.toMutableList()
                setDataToAdapter(filteredList.toMutableList())
            } else {
                // The list is cleared and shown empty before the request, so the search results
                // are appended to an empty list. A pending load-more's placeholder goes with it.
                employeesList!!.clear()
                isLoadMore = false
                mAdapter?.setEmployeesData(employeesList!!)
                mAdapter?.notifyDataSetChanged()
                // Searches page 1 with the load-more flag false; onLoadMore sends the same query
                // with true for later pages.
                mPresenter.searchSiteEmployeesList(
                    SharedPreferenceUtils.readString(
                        activity,
                        "auth_token"
                    ),
                    SharedPreferenceUtils.readString(activity, "site_id")
                        .toInt(),
                    getSelectedDate(),
                    currentPage,
                    view!!.findViewById<EditText>(R.id.search_edit_text).text.toString(),
                    false,
                    SharedPreferenceUtils.readString(activity, "user_id").toInt()
                )
            }
        }
    }

    /**
     * Copies the edited attendance into the selected row; any non-null data is accepted whatever
     * the request and result codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            val attendanceState = data.getStringExtra("attendance")
            val attendanceTimeIn = data.getStringExtra("in_time")
            val attendanceTimeOut = data.getStringExtra("out_time")
            // Expects an attendance extra whenever data is returned, since !! throws otherwise;
            // missing in or out times become empty strings.
            employeesList!![selectedEmployeePosition].attendance = attendanceState!!
            employeesList!![selectedEmployeePosition].time_in = attendanceTimeIn ?: ""
            employeesList!![selectedEmployeePosition].time_out = attendanceTimeOut ?: ""

            // Only that row is redrawn; the rest of the list is untouched.
            mAdapter?.notifyItemChanged(selectedEmployeePosition)
        }
    }

    /**
     * Handles calendar taps: resets paging, empties the list and sets the adapter's day flags
     * before requesting page 1 for the tapped date.
     */
    override fun onItemClick(view: View, position: Int) {
        if (validateLoginUserPermissions()) {
            selectedDatePosition = position
            val selectedDate = datesList!![position]
            currentPage = 1
            employeesList!!.clear()
            isLoadMore = false

            // Position 3 marks the current day and 4 the previous day; for example, tapping 4
            // gives isPreviousDay(true) and isCurrentDay(false), and any other position clears
            // both.
            when (position) {
                3 -> {
                    mAdapter?.isCurrentDay(true)
                    mAdapter?.isPreviousDay(false)
                }
                4 -> {
                    mAdapter?.isPreviousDay(true)
                    mAdapter?.isCurrentDay(false)
                }
                else -> {
                    mAdapter?.isCurrentDay(false)
                    mAdapter?.isPreviousDay(false)
                }
            }
            // Showing the empty list before the request clears the old day's rows while the new
            // ones load.
            mAdapter?.setEmployeesData(employeesList!!)
            mAdapter?.notifyDataSetChanged()
            mPresenter.loadSiteEmployeesList(
                SharedPreferenceUtils.readString(
                    activity,
                    "auth_token"
                ),
                SharedPreferenceUtils.readString(activity, "site_id")
                    .toInt(),
                "${selectedDate.year}-${selectedDate.numOfMonth}-${selectedDate.dayOfMonth} 00:00:00",
                currentPage,
                false,
                SharedPreferenceUtils.readString(activity, "user_id").toInt()
            )
        }
    }

    /**
     * Runs only online and while fewer rows are loaded than the total; for example, a total of 45
     * with 20 loaded appends a placeholder (21 rows) and requests page 2.
     */
    override fun onLoadMore() {
        if (employeesList?.size!! != totalEmployees && !isOffline) {
            isLoadMore = true
            // Placeholder item that shows the loading row
            val tempEmployee = Employee()
            tempEmployee.isLoading = true
            employeesList?.add(tempEmployee)
            val rv = requireView().findViewById<RecyclerView>(R.id.employee_attendance_recycler_view)
            // Posting defers the insert notification to a later turn of the message loop, outside
            // any layout or scroll pass in progress.
            rv?.post {
                mAdapter?.notifyItemInserted(employeesList?.size!! - 1)
            }
            // Paging continues whatever the list currently shows: a plain load if the search field
            // is empty, otherwise the same query for the next page.
            currentPage++
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.search_edit_text).text)) {
                mPresenter.loadSiteEmployeesList(
                    SharedPreferenceUtils.readString(
                        activity,
                        "auth_token"
                    ),
                    SharedPreferenceUtils.readString(activity, "site_id")
                        .toInt(),
                    getSelectedDate(),
                    currentPage,
                    true,
                    SharedPreferenceUtils.readString(activity, "user_id").toInt()
                )
            } else {
                mPresenter.searchSiteEmployeesList(
                    SharedPreferenceUtils.readString(
                        activity,
                        "auth_token"
                    ),
                    SharedPreferenceUtils.readString(activity, "site_id")
                        .toInt(),
                    getSelectedDate(),
                    currentPage,
                    requireView().findViewById<EditText>(R.id.search_edit_text).text.toString(),
                    true,
                    SharedPreferenceUtils.readString(activity, "user_id").toInt()
                )
            }
        }
    }

    /**
     * Takes the total from the response, shows an empty-state message that depends on whether a
     * search is active, then appends the page to employeesList.
     */
    override fun showSiteEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
        totalEmployees = employeeBaseResponse.data.total
        isOffline = false

        if (totalEmployees == 0) {
            view!!.findViewById<AppCompatTextView>(R.id.no_employees_available).visibility =
                View.VISIBLE
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.search_edit_text).text.toString())) {
                view!!.findViewById<AppCompatTextView>(R.id.no_employees_available).text =
                    getString(R.string.site_no_employees_available)
            } else {
                view!!.findViewById<AppCompatTextView>(R.id.no_employees_available).text =
                    getString(R.string.no_employees_available_search)
            }
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.no_employees_available).visibility =
                View.GONE
        }

        // With a pending load-more, the placeholder is the last row; for example, 21 rows drop to
        // 20 before the new page is appended.
        if (isLoadMore) {
            // Drop the loading placeholder before appending the new page
            employeesList?.removeAt(employeesList?.size!! - 1)
            mAdapter?.setEmployeesData(employeesList!!)
            // After removal the size equals the placeholder's former index, so 20 here is the
            // removed position.
            mAdapter?.notifyItemRemoved(employeesList?.size!!)
            isLoadMore = false
        }
        // Rows are always appended; callers that request a first page clear the list beforehand,
        // so a first page does not follow old rows.
        employeesList?.addAll(employeeBaseResponse.data.data)
        setDataToAdapter(employeesList!!)
    }

    /**
     * Replaces the adapter's data with a full refresh and calls setLoaded after each one.
     */
    private fun setDataToAdapter(empList: List<Employee>) {
        mAdapter?.setEmployeesData(empList)
        mAdapter?.notifyDataSetChanged()
        mAdapter?.setLoaded()
    }

    /**
     * Builds the request date for the selected calendar position with a 00:00:00 time suffix;
     * datesList must already be set.
     */
    private fun getSelectedDate(): String {
        val selectedDate = datesList!![selectedDatePosition]
        return "${selectedDate.year}-${selectedDate.numOfMonth}-${selectedDate.dayOfMonth} 00:00:00"
    }

    private fun validateLoginUserPermissions(): Boolean {
        // An unset role reads as 0, which passes the check below.
        val userRole = SharedPreferenceUtils.readInteger(context, "user_role", 0)
        val isEditMode = SharedPreferenceUtils.readBoolean(context, "edit_permission")

        // Role 2 needs the edit permission; every other role is allowed
        return (userRole == 2 && isEditMode) || userRole != 2
    }

}
