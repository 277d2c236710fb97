/*
 * Shows a paged list of onboarding employees and reloads it when filters change or after an
 * employee is edited. onViewCreated sets up the adapter and then asks the presenter for page 1,
 * and the presenter answers through getOnboardingEmployeesListResponse, which appends the page to
 * employeeList and pushes it to the adapter. When the adapter's scroll listener calls onLoadMore,
 * a loading placeholder is appended and the next page is requested. The filter callback and
 * onActivityResult both reset the page and the list and then fetch page 1 again. These paths share
 * currentPage, employeeList, totalEmployess, isLoadMore and the filter fields.
 */
package com.alvivio.ui.onboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.alvivio.R
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnBoardDetails
import com.alvivio.model.OnBoardingDetails
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import kotlinx.android.synthetic.main.activity_on_boarding_employees_list.view.*

class OnBoardingEmployeesListFragment :
    BaseMvpFragment<OnboardingEmployeeListContract.View, OnboardingEmployeeListContract.Presenter>(),
    OnboardingEmployeeListContract.View, OnLoadMoreListener {


    // Assigned in setupAdapter, which onViewCreated runs before the first request, so the response
    // handler finds it initialised.
    private lateinit var mEmployeesAdapter: OnBoardingEmployeeAdapter

    // Server-reported total, used by onLoadMore to stop paging; with a total of 23, pages of 10,
    // 10 and 3 bring employeeList.size to 23 and further scrolls request nothing.
    private var totalEmployess: Int = 0
    // True only from onLoadMore until its page arrives; the handler uses it to remove the
    // placeholder and to keep an empty extra page from hiding the list.
    var isLoadMore = false

    override var mPresenter: OnboardingEmployeeListContract.Presenter =
        OnboardingEmployeeListPresenter()
    // Any exception here is printed and swallowed, leaving the list as it was.
    override fun getOnboardingEmployeesListResponse(data: OnBoardingDetails) {
        try {
            // An empty page after a load-more still goes below, where the placeholder is dropped.
            if (data.data.isNullOrEmpty() && !isLoadMore) {
                requireView().no_data_available_header.visibility = View.VISIBLE
                requireView().rv_employees.visibility = View.GONE
            } else {
                requireView().no_data_available_header.visibility = View.GONE
                requireView().rv_employees.visibility = View.VISIBLE
                totalEmployess = data.total

                // A page whose total is 0 clears the list already shown and shows the empty header.
                if (totalEmployess == 0) {
                    employeeList.clear()
                    mEmployeesAdapter.notifyDataSetChanged()
                    requireView().no_data_available_header.visibility = View.VISIBLE

                } else {
                    requireView().no_data_available_header.visibility = View.GONE
                }
                if (isLoadMore) {
                    // Drop the loading placeholder appended by onLoadMore, unless the list was
                    // cleared above
                    if (!mEmployeesAdapter.allList.isNullOrEmpty()) {
                        // The placeholder is the last item, because onLoadMore appended it after
                        // all loaded employees.
                        mEmployeesAdapter.allList?.removeAt(mEmployeesAdapter.allList?.size?.minus(
                            1
                        )!!)
                    }
                    // After removal the size equals the placeholder's old index, so this notifies
                    // exactly that position.
                    mEmployeesAdapter.notifyItemRemoved(mEmployeesAdapter.allList?.size!!)
                    isLoadMore = false
                }
                // Pages accumulate; the list is emptied only by the filter callback,
                // onActivityResult or a zero total.
                employeeList.addAll(data.data!!)
                mEmployeesAdapter.setEmployeesList(this.employeeList)
                mEmployeesAdapter.notifyDataSetChanged()
                mEmployeesAdapter.setLoaded()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_on_boarding_employees_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setonClickListner()
        setupAdapter()
        // Offline, only the empty header is shown and nothing retries the load.
        if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
            // Initial and reset loads pass false as isLoading; only onLoadMore passes true.
            mPresenter.getAllOnboardingEmployeeList(
                requireContext(),
                createRequest(currentPage),
                false,
                SharedPreferenceUtils.readString(requireContext(), "auth_token")
            )
        } else {
            requireView().no_data_available_header.visibility = View.VISIBLE
            requireView().rv_employees.visibility = View.GONE
        }
    }

    override fun showOfflineData() {}
    private fun setonClickListner() {
        // Uses the fragment manager's back stack, so this returns to whatever fragment was added
        // before this one.
        requireView().back_icon.setOnClickListener {
            fragmentManager?.popBackStack()
        }

        requireView().filter.setOnClickListener {
            // The filter screen gets the current filters through the bundle below and reports the
            // new choice through selectedOption.
            val filterPage = OnboardingEmployeeListFilter()
            // Closes the filter screen, stores the chosen filters, empties the accumulated list
            // and fetches page 1 with them.
            filterPage.selectedOption = { selectedOption, fromDate, toDate ->
                    fragmentManager?.popBackStack()
                    currentPage = 1
                    empFilter = selectedOption
                    fromDateFilter = fromDate
                    toDateFilter = toDate
                    employeeList.clear()
                    if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
                        mPresenter.getAllOnboardingEmployeeList(
                            requireContext(),
                            createRequest(currentPage),
                            false,
                            SharedPreferenceUtils.readString(requireContext(), "auth_token")
                        )
                    } else {
                        requireView().no_data_available_header.visibility = View.VISIBLE
                        requireView().rv_employees.visibility = View.GONE
                    }

            }

            val bundle = Bundle()
            bundle.putString("from_date", fromDateFilter)
            bundle.putString("to_date", toDateFilter)
            bundle.putInt("status", empFilter)
            filterPage.arguments = bundle
            parentActivity.addHomeFragment(filterPage)

        }
    }

    private fun setupAdapter() {
        try {

            requireView().rv_employees.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            mEmployeesAdapter = OnBoardingEmployeeAdapter().apply {
                // Item taps open the details fragment for that item; position is not used.
                onViewClick = { position, item ->
                    val onBoardingEmployeeDetailsFragment =
                        OnBoardingEmployeeDetailsFragment(item)
                    parentActivity.addHomeFragment(
                        onBoardingEmployeeDetailsFragment
                    )
                }
                // Edit taps fetch the employee's details, which arrive in
                // onEmployeeDetailsResponse; items without an id are ignored.
                onEditClick = {
                    if (it.id != null) {
                        mPresenter.getEmployeeOnboardingDetails(it.id!!)
                    }
                }
            }
            mEmployeesAdapter.apply { requireView().rv_employees.adapter = this }
            // Together with the next line, this lets the adapter call onLoadMore when the list is
            // scrolled.
            mEmployeesAdapter.initializeScrollListener(requireView().rv_employees)
            mEmployeesAdapter.setOnLoadMoreListener(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal var employeeList = ArrayList<EmployeeOnBoardDetails>()
    // Pages are 1-based; every reset sets this back to 1.
    internal var currentPage = 1
    override fun onLoadMore() {
        try {
            // Stops once every reported employee is loaded; when offline, no placeholder is added
            // and the page number stays the same.
            if (employeeList.size != totalEmployess) {
                if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
                    isLoadMore = true
                    // A blank item flagged isLoading serves as the placeholder row that the
                    // response handler removes.
                    val loader = EmployeeOnBoardDetails().apply {
                        isLoading = true
                    }
                    mEmployeesAdapter.addLoader(loader)
                    mEmployeesAdapter.notifyDataSetChanged()
                    // Incremented before the request, so the call asks for the next page.
                    currentPage++
                    mPresenter.getAllOnboardingEmployeeList(
                        requireContext(),
                        createRequest(currentPage),
                        true,
                        SharedPreferenceUtils.readString(requireContext(), "auth_token")
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A negative status and empty date strings mean that filter is left out of the request.
    internal var empFilter: Int = -1
    internal var fromDateFilter : String ="";
    internal var toDateFilter : String =""
    // Builds the query for one page of 10, for example {items=10, page=3, status=2} when only a
    // status of 2 is set; page defaults to 1.
    internal fun createRequest(page: Int =1): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["items"] = 10
        hashMap["page"] = page

        if(empFilter>=0){
            hashMap["status"] = empFilter
        }
        if(fromDateFilter.length>0){
            hashMap["from_date"] = fromDateFilter
        }
        if(toDateFilter.length>0){
            hashMap["to_date"] = toDateFilter
        }

        return hashMap
    }


    override fun onEmployeeDetailsResponse(response: EmployeeDetailsResponse?) {
        val intent = Intent(context, EmployeeOnboardActivity::class.java)
        val bundle = Bundle()
        // The whole details response travels as a Parcelable under the key "employee_id".
        bundle.putParcelable("employee_id",response)
        intent.putExtras(bundle)
        startActivityForResult(intent, AppConstants.ONBOARDING_RESULT)
    }

    // Runs for every returning activity, whatever the request or result code, and reloads page 1
    // with the current filters.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        totalEmployess = 0
        currentPage = 1
        isLoadMore = false
        employeeList.clear()
        if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
            mPresenter.getAllOnboardingEmployeeList(
                requireContext(),
                createRequest(currentPage),
                false,
                SharedPreferenceUtils.readString(requireContext(), "auth_token")
            )
        } else {
            requireView().no_data_available_header.visibility = View.VISIBLE
            requireView().rv_employees.visibility = View.GONE
        }


    }
}
