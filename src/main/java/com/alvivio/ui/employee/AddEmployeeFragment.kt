/*
 * Shows a paged, searchable list of employees and lets the user add one of them to the current
 * site. Tapping a row records its position and id, then opens ChooseDesignationDialogFragment. The
 * dialog calls back onFinishEmployeeDesignationSelection, which sends addEmployeeToSite through
 * the presenter. showAddEmployeeStatus then opens EditAttendanceActivity, and onActivityResult
 * drops that row. employeesList, currentPage, isLoadMore and totalEmployees are shared by first
 * loads, searches and load-more paging, and showAllEmployeesList appends each returned page to
 * employeesList.
 */
package com.alvivio.ui.employee

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.Employee
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.ui.attendance.EditAttendanceActivity
import com.alvivio.ui.onboard.OnBoardingActionFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import kotlinx.android.synthetic.main.fragment_add_employee.*
import kotlinx.android.synthetic.main.fragment_add_employee.view.*

class AddEmployeeFragment : BaseMvpFragment<AddEmployeeContract.View, AddEmployeePresenter>(),
    AddEmployeeContract.View,
    OnItemClickListener,
    ChooseDesignationDialogFragment.EmployeeDesignation,
    OnLoadMoreListener,
    View.OnKeyListener,
    TextWatcher {

    // Rows handed to the adapter; while a load-more request is pending, its last element is a
    // loading placeholder rather than a real employee.
    private var employeesList: MutableList<Employee>? = ArrayList()
    private var mAdapter: AddEmployeeAdapter? = null
    // Page of the most recent request: onLoadMore increments it before asking, and searchWithQuery
    // resets it to 1.
    private var currentPage = 1
    // Total reported by the last response; onLoadMore stops paging once the list size reaches it.
    private var totalEmployees: Int = 0
    // True only between onLoadMore adding a placeholder and the response that removes it, or a new
    // search that clears the list.
    private var isLoadMore: Boolean = false
    // Read with !! when a designation is chosen, so it must be set by a row tap before the dialog
    // returns.
    private var selectedEmployeeId: Int? = null
    // Index of the tapped row, used for the success intent's extras and removed in
    // onActivityResult.
    private var selectedPosition = 0
    private var selectedDesignationId = 0
    private var selectedDesignationName = ""

    override var mPresenter: AddEmployeePresenter = AddEmployeePresenter()

    // Chooses the empty-state text by whether the search field is blank, removes any placeholder,
    // then appends the new page to the existing rows.
    override fun showAllEmployeesList(employeeBaseResponse: EmployeeBaseResponse) {
        totalEmployees = employeeBaseResponse.data.total
        if (totalEmployees == 0) {
            view?.no_employees_available?.visibility = View.VISIBLE
            if (TextUtils.isEmpty(view?.search_edit_text?.text.toString())) {

                view?.no_employees_available?.text =
                    getString(R.string.random_no_employees_available)
            } else {
                view?.no_employees_available?.text =
                    getString(R.string.no_employees_available_search)
            }
        } else {
            view?.no_employees_available?.visibility = View.GONE
        }

        if (isLoadMore) {
            // Drop the loading placeholder added in onLoadMore
            employeesList?.removeAt(employeesList?.size!! - 1)
            mAdapter?.setEmployeesData(employeesList!!)
            // After removal the size equals the placeholder's old index: 21 rows with the
            // placeholder at 20 become 20 rows, and position 20 is reported removed.
            mAdapter?.notifyItemRemoved(employeesList?.size!!)
            isLoadMore = false
        }
        // Pages are appended, so a first page depends on the list starting empty, either as the
        // initial ArrayList or after searchWithQuery clears it.
        employeesList?.addAll(employeeBaseResponse.data.data)
        mAdapter?.setEmployeesData(employeesList!!)
        mAdapter?.notifyDataSetChanged()
        mAdapter?.setLoaded()

    }

    // Ignores the response body; the dialog cannot be cancelled, so the only way out is OK, which
    // opens the attendance screen for the tapped employee.
    override fun showAddEmployeeStatus(apiBaseResponse: ApiBaseResponse) {
        val alertDialog: AlertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setTitle(getString(R.string.app_name).toUpperCase())
        alertDialog.setMessage(getString(R.string.employee_added_successfully))
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
            { dialog: DialogInterface, which: Int ->
                val editAttendanceIntent = Intent(activity, EditAttendanceActivity::class.java)
                editAttendanceIntent.putExtra("selected_date", 3)
                editAttendanceIntent.putExtra("emp_name", employeesList!![selectedPosition].employee_name)
                // "emp_code" carries the numeric id, while "emp_code_ui" below carries
                // employee_code.
                editAttendanceIntent.putExtra("emp_code", employeesList!![selectedPosition].id)
                editAttendanceIntent.putExtra("emp_code_ui", employeesList!![selectedPosition].employee_code)
                editAttendanceIntent.putExtra(
                    "emp_site_id",
                    employeesList!![selectedPosition].employee_site_id
                )
                editAttendanceIntent.putExtra("random_employee", true)
                // Designation chosen in the dialog, stored by
                // onFinishEmployeeDesignationSelection.
                editAttendanceIntent.putExtra("emp_designation", selectedDesignationName)
                editAttendanceIntent.putExtra("designation_id", selectedDesignationId)
                // When this activity returns, onActivityResult removes the employee at
                // selectedPosition.
                startActivityForResult(editAttendanceIntent, 2222)
                alertDialog.dismiss()
            })
        alertDialog.show()
    }

    // Left empty: row taps reach the anonymous listener registered in initViews instead.
    override fun onItemClick(view: View, position: Int) {

    }

    override fun onLoadMore() {
        // Compares real rows before any placeholder is added; with 25 in total and 20 loaded, page
        // 2 is requested, and after it returns 25 equals 25 and paging stops.
        if (employeesList?.size!! != totalEmployees) {
            isLoadMore = true
            // Placeholder item that shows the loading row at the end of the list
            val tempEmployee = Employee()
            tempEmployee.isLoading = true
            employeesList?.add(tempEmployee)
            // Posted so the insert notice runs after the RecyclerView's current callback rather
            // than during it.
            view?.add_employee_recycler_view?.post(Runnable {
                mAdapter?.notifyItemInserted(employeesList?.size!! - 1)
            })
            currentPage++
            if (TextUtils.isEmpty(view?.search_edit_text?.text)) {
                mPresenter.loadAllEmployeesList(
                    SharedPreferenceUtils.readString(
                        activity,
                        "auth_token"
                    ),
                    Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            activity,
                            "site_id"
                        )
                    ),
                    currentPage, true,
                    Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            activity,
                            "user_id"
                        )
                    )
                )
            } else {
                mPresenter.searchAllEmployeesList(
                    SharedPreferenceUtils.readString(
                        activity,
                        "auth_token"
                    ),
                    Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            activity,
                            "site_id"
                        )
                    ),
                    currentPage,
                    view?.search_edit_text?.text.toString(), true,
                    Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            activity,
                            "user_id"
                        )
                    )
                )
            }
        }
    }

    // Dialog callback; the id and name are kept so the success dialog can forward them to
    // EditAttendanceActivity.
    override fun onFinishEmployeeDesignationSelection(designationId: Int, designationName: String) {
        selectedDesignationId = designationId
        selectedDesignationName = designationName
        mPresenter.addEmployeeToSite(
            SharedPreferenceUtils.readString(
                activity,
                "auth_token"
            ),
            selectedEmployeeId!!,
            Integer.parseInt(
                SharedPreferenceUtils.readString(
                    activity,
                    "site_id"
                )
            ),
            designationId,
            Integer.parseInt(SharedPreferenceUtils.readString(activity, "user_id"))
        )

    }

    // Connection-loss state: hides the search box and list and reuses the empty-state label for
    // the message.
    override fun showOfflineData() {
        view?.no_employees_available?.visibility = View.VISIBLE
        view?.no_employees_available?.text = getString(R.string.no_connection_available)
        view?.search_layout?.visibility = View.INVISIBLE
        view?.add_employee_recycler_view?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_employee, container, false)
    }

    // initViews runs before the first request so the adapter exists when showAllEmployeesList
    // receives the page.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendarRecyclerView: RecyclerView = view.findViewById(R.id.calendar_recycler_view)
        initCalendarView(calendarRecyclerView, this)
        initViews()
        setonClickListner()
        // First page of the unfiltered list, requested with currentPage still 1.
        mPresenter.loadAllEmployeesList(
            SharedPreferenceUtils.readString(
                activity,
                "auth_token"
            ),
            Integer.parseInt(
                SharedPreferenceUtils.readString(
                    activity,
                    "site_id"
                )
            ),
            currentPage, false,
            Integer.parseInt(SharedPreferenceUtils.readString(activity, "user_id"))
        )
    }

    private fun setonClickListner() {
        addOnboardingEmp.setOnClickListener({

            // Opens OnBoardingActionFragment through the host activity.
            parentActivity.addHomeFragment(OnBoardingActionFragment())

        })
    }

    private fun initViews() {
        calendar_selcted_month.text = SilaUtils.getCurrentMonthAndDate()
        view?.add_employee_recycler_view?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mAdapter = AddEmployeeAdapter()
        // The scroll listener is attached before the adapter is set on the RecyclerView, so
        // onLoadMore can fire from the first scroll.
        mAdapter?.initializeScrollListener(view?.add_employee_recycler_view!!)
        mAdapter?.setOnItemClick(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                this@AddEmployeeFragment.selectedPosition = position
                selectedEmployeeId = employeesList!![position].id
                val dialogFragment = ChooseDesignationDialogFragment()
                val bundle = Bundle()
                bundle.putString("emp_code", employeesList!![position].employee_code)
                bundle.putString("emp_name", employeesList!![position].employee_name)
                dialogFragment.arguments = bundle
                // The dialog's target is this fragment, which implements its EmployeeDesignation
                // callback.
                dialogFragment.setTargetFragment(this@AddEmployeeFragment, 0)
                // Uses activity!!, which throws if the fragment is detached when a row is tapped.
                dialogFragment.show((activity!!).supportFragmentManager, "")
            }
        })
        mAdapter?.setOnLoadMoreListener(this)
        view?.add_employee_recycler_view?.adapter = mAdapter
        view?.search_edit_text?.hint = getString(R.string.search_employee)
        view?.search_edit_text?.setOnKeyListener(this)
        // The icon acts as a clear button while the search field has text
        search_icon.setOnClickListener {
            // Clearing the field runs searchWithQuery with an empty query, which reloads page 1
            // through the search request.
            if (view?.search_edit_text?.text.toString().isNotEmpty()) {
                view?.search_edit_text?.setText("")
                search_icon.setImageResource(R.drawable.ic_search)

                searchWithQuery()
            }


        }
        view?.search_edit_text?.addTextChangedListener(this)

    }

    // Only swaps the icon between search and clear; typing alone never starts a search.
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            search_icon.setImageResource(R.drawable.ic_cancel_icon)

        } else {
            search_icon.setImageResource(R.drawable.ic_search)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Events that are null or not ACTION_DOWN return true and are consumed, and key-up events are
    // among them.
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (!(event != null && event.action == KeyEvent.ACTION_DOWN)) {
            return true
        }
        // Enter or the search key on key-down starts a new search, and the method then returns
        // false so the event is not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchWithQuery()
        }
        return false
    }

    // A new query restarts from page 1 with the load-more flag false, so no placeholder is
    // expected in the response. Clearing the list also drops a pending load-more's placeholder,
    // and the adapter, which holds the same list, is told at once.
    private fun searchWithQuery() {
        // Hides the soft keyboard once the query is submitted.
        val imm = view?.search_edit_text!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.search_edit_text!!.windowToken, 0)

        employeesList!!.clear()
        mAdapter?.notifyDataSetChanged()
        isLoadMore = false
        currentPage = 1
        // Sends the field's current text, which is empty after the clear button is used.
        mPresenter.searchAllEmployeesList(
            SharedPreferenceUtils.readString(
                activity,
                "auth_token"
            ),
            Integer.parseInt(
                SharedPreferenceUtils.readString(
                    activity,
                    "site_id"
                )
            ),
            currentPage, view?.search_edit_text?.text.toString(), false,
            Integer.parseInt(SharedPreferenceUtils.readString(activity, "user_id"))
        )
    }

    // Removes the row at selectedPosition for any returned request or result code, then shows the
    // empty label only when no rows remain.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chosen employee has been added to the site, so it leaves this list
        employeesList?.removeAt(selectedPosition)
        mAdapter?.setEmployeesData(employeesList!!)
        mAdapter?.notifyDataSetChanged()
        if (employeesList?.size == 0) {
            // Keeps whatever text the label last held, because this method does not set it.
            view?.no_employees_available?.visibility = View.VISIBLE
        } else {
            view?.no_employees_available?.visibility = View.GONE
        }
    }
}
