/*
 * Shows a paged list of tickets for the site code stored in shared preferences, asking the
 * presenter for server pages when a connection exists and for an offline load otherwise. The
 * create, filter and detail screens are opened through the parent activity, and each reports back
 * through a callback that clears the list, returns to page 1 and reloads. createRequest both
 * builds the request map and stores the dates, status and priority it was given in this fragment's
 * fields, so later reloads and page requests repeat the last filter. Results arrive in
 * showSiteTickets or showOfflineTickets and are appended to ticketList, which is then handed to
 * the adapter. onLoadMore, showSiteTickets and showLoadMoreFailed share isLoadMore and currentPage
 * to add and remove a placeholder row around each further page.
 */
package com.alvivio.ui.ticketlist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.TicketItem
import com.alvivio.model.TicketList
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.ui.createticket.CreateTicketFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import kotlinx.android.synthetic.main.fragment_ticket_list.*

import java.util.HashMap

class TicketListFragment : BaseMvpFragment<TicketListContract.View, TicketListContract.Presenter>(), TicketListContract.View,
        OnLoadMoreListener {


    override var mPresenter: TicketListContract.Presenter = TicketListPresenter()
    private lateinit var mTicketAdapter: TicketListAdapter
    var ticketPriority = 0
    var ticketStatus = 0
    /**
     * Total reported by the last server response; onLoadMore stops asking for pages once
     * ticketList holds this many items.
     */
    private var totalTickets = 0

    /**
     * One-based page number: onLoadMore raises it, showLoadMoreFailed lowers it again, and reloads
     * reset it to 1.
     */
    var currentPage = 1
    var items = 10
    var ticketList = ArrayList<TicketItem>()

    /**
     * An empty string here means the request carries no date key; createRequest overwrites both
     * fields on every call.
     */
    var fromDate: String = ""
    var toDate: String = ""
    var isLoadMore: Boolean = false
    /**
     * Set by every offline load and cleared by showSiteTickets; while set, onLoadMore does
     * nothing.
     */
    private var isOffline: Boolean = false
    /**
     * Read once, on first use, so a later change to the stored site code is not seen by this
     * fragment.
     */
    private val sitecode: String by lazy {
        SharedPreferenceUtils.readString(activity as Context, "site_code")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ticket_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_sitename.text = SharedPreferenceUtils.readString(activity as Context, "site_name")
        et_site_code.text = SharedPreferenceUtils.readString(activity as Context, "site_code")
        setupAdapter()
        setupListner()
        SilaUtils.apply {
            if (isInternetConnectionAvailable(requireContext())) {
                // Only the site code is passed, so this first request also resets the stored
                // dates, status and priority to "no filter".
                mPresenter.getSiteTickets(
                        createRequest(siteCode = sitecode),
                        false,
                        SharedPreferenceUtils.readString(requireContext(), "auth_token")
                );
            } else {
                showOfflineData()
            }
        }

    }

    private fun setupListner() {
        bt_create_ticket.setOnClickListener {
            var fragment = CreateTicketFragment()
            // After a ticket is created, the list is rebuilt from page 1 with the filters in
            // effect.
            fragment.onCallBackevent = {
                ticketList.clear()
                currentPage = 1
                if (SilaUtils.isInternetConnectionAvailable(fragment.requireContext())) {
                    mPresenter.getSiteTickets(
                            createRequest(fromDate, toDate, ticketStatus, sitecode, currentPage, items, priority = ticketPriority),
                            false,
                            SharedPreferenceUtils.readString(fragment.requireContext(), "auth_token")
                    )
                } else {
                    showOfflineData()
                }
            }
            var bundle = Bundle()
            bundle.putInt("ticket_type", 3)
            fragment.arguments = bundle


            parentActivity.addHomeFragment(fragment)
        }
        bt_filter.setOnClickListener {
            var fragment = TicketFilterFragment()
            // The filter screen returns status and priority as labels, which getStatus and
            // getPriorityStatus turn into the numeric codes createRequest expects.
            fragment.onClickEvent = { from, to, statusId, priority ->
                currentPage = 1
                ticketList.clear()
                if (SilaUtils.isInternetConnectionAvailable(fragment.requireContext())) {
                    mPresenter.getSiteTickets(
                            createRequest(from, to, getStatus(statusId), sitecode, currentPage, priority = getPriorityStatus(priority)),
                            false,
                            SharedPreferenceUtils.readString(fragment.requireContext(), "auth_token")
                    )
                } else {
                    ticketList.clear()
                    mPresenter.loadOfflineTickets(fragment.context, createRequest(from, to, getStatus(statusId), sitecode, currentPage, priority = getPriorityStatus(priority)))
                    isOffline = true

                }
            }
            // The current filters are passed along so the filter screen can start from them.
            var bundle = Bundle()
            bundle.putString("from_date", fromDate)
            bundle.putString("to_date", toDate)
            bundle.putInt("status", ticketStatus)
            bundle.putInt("priority", ticketPriority)
            fragment.arguments = bundle
            parentActivity.addHomeFragment(fragment)
        }
    }

    /**
     * Matches the exact label text: "Closed" gives 3, and any other text, including an empty
     * string, gives 0, which createRequest treats as no status filter.
     */
    fun getStatus(status: String): Int {
        return when (status) {
            "In progress" -> 2
            "To do" -> 1
            "Closed" -> 3
            "Delayed" -> 4
            else -> 0

        }
    }
    /**
     * Compares against string resources, so the labels follow the app's language; an unmatched
     * label gives 0, meaning no priority filter.
     */
    fun getPriorityStatus(priority: String): Int {
        return when (priority) {
            getString(R.string.low_lable) -> 1
            getString(R.string.medium_lable) -> 2
            getString(R.string.high_lable) -> 3
            else -> 0

        }
    }

    private fun setupAdapter() {
        rv_tickets.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        var dividerItemDecoration = DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL)
        rv_tickets.addItemDecoration(dividerItemDecoration)
         mTicketAdapter = TicketListAdapter().apply {
            // Tapping a row opens its details; when that screen reports back, it is closed through
            // a back press before the list is reloaded with the stored filters.
            onViewClick = { ticketId, priority ->
                val fraagment = TicketDetailsFragment(ticketId, priority)
                fraagment.onCallBackClick = {
                    if (SilaUtils.isInternetConnectionAvailable(fraagment.requireContext())) {
                        ticketList.clear()
                        fraagment.parentActivity.onBackPressed()
                        currentPage = 1
                        mPresenter.getSiteTickets(
                                createRequest(fromDate, toDate, ticketStatus, sitecode, currentPage, items, priority = ticketPriority),
                                false,
                                SharedPreferenceUtils.readString(fraagment.requireContext(), "auth_token")
                        )
                    }else{
                        ticketList.clear()
                        fraagment.parentActivity.onBackPressed()
                        mPresenter.loadOfflineTickets(fraagment.context, createRequest(fromDate, toDate, ticketStatus, sitecode, priority = ticketPriority))
                        isOffline = true

                    }

                }
                parentActivity.addHomeFragment(fraagment)


            }
        }
        rv_tickets.adapter = mTicketAdapter
        // The adapter's scroll listener calls onLoadMore on this fragment, registered on the next
        // line.
        mTicketAdapter.initializeScrollListener(rv_tickets)
        mTicketAdapter.setOnLoadMoreListener(this)
    }

    override fun showSiteTickets(response: TicketList) {
        // The !! throws if the response has no total.
        totalTickets = response.total!!
        // The list comes from the server again, so paging is back on.
        isOffline = false
        // A total of zero empties the shown list and reveals the empty-state header.
        if (totalTickets == 0) {
            ticketList.clear()
            mTicketAdapter.notifyDataSetChanged()
            no_data_available_header.visibility = View.VISIBLE
        } else {
            no_data_available_header.visibility = View.GONE
        }
        // The placeholder is the adapter's last row. With ten tickets plus the loader, index 10 is
        // removed, the size drops to 10, and notifyItemRemoved(10) names the row that was dropped.
        if (isLoadMore) {
            // Drop the loading placeholder row added by onLoadMore
            mTicketAdapter.allList.removeAt(mTicketAdapter.allList.size - 1)
            mTicketAdapter.notifyItemRemoved(mTicketAdapter.allList.size)
            isLoadMore = false
        }
        // The cast fails at run time unless data is really an ArrayList.
        ticketList.addAll(response.data as ArrayList<TicketItem>)
        mTicketAdapter.setTicketList(ticketList)
        mTicketAdapter.notifyDataSetChanged()
        // Lets the adapter report the next scroll to the end again.
        mTicketAdapter.setLoaded()
    }

    override fun showOfflineTickets(result: List<TicketItem>) {
        // An empty result clears the list and shows the empty-state header instead of appending.
        if ((result?.isEmpty())!!) {
            ticketList.clear()
            mTicketAdapter.setTicketList(ticketList)
            mTicketAdapter.notifyDataSetChanged()
            no_data_available_header.visibility = View.VISIBLE
        } else {
            no_data_available_header.visibility = View.GONE
            // Appends, so callers clear ticketList first; every caller shown does so.
            ticketList.addAll(result)
            mTicketAdapter.setTicketList(ticketList)
            mTicketAdapter.notifyDataSetChanged()
            mTicketAdapter.setLoaded()
        }
    }

    /**
     * The offline list replaces what is held, such as the pages loaded before a load-more lost the
     * connection. While isOffline is set, onLoadMore does not request further pages; every offline
     * reload sets it, and showSiteTickets clears it again.
     */
    override fun showOfflineData() {
        ticketList.clear()
        mPresenter.loadOfflineTickets(context, createRequest(fromDate, toDate, ticketStatus, sitecode, priority = ticketPriority))
        isOffline = true
    }

    /**
     * Example: createRequest("", "", 5, "S1", 2, 10, 2) gives page 2, items 10, site_code "S1" and
     * priority 2. Status 5 is outside 1..4, so no ticket_status key is sent and ticketStatus
     * becomes 0. Page, items and site_code are always present.
     */
    fun createRequest(startDate: String = "", endDate: String = "", status: Int = 0, siteCode: String = "", page: Int = 1, limit: Int = 10, priority: Int = 0): HashMap<String, Any> {
        val body = HashMap<String, Any>()
        body["page"] = page
        body["items"] = limit
        body["site_code"] = siteCode
        if (startDate.length > 0) {
            body["from_date"] = startDate
            fromDate = startDate
        } else {
            fromDate = ""
        }
        if (endDate.length > 0) {
            toDate = endDate
            body["to_date"] = endDate
        } else {
            toDate = ""
        }
        // Only codes 1 to 4 filter by status; anything else is stored as 0.
        if (status in 1..4) {
            ticketStatus = status
            body["ticket_status"] = status
        } else {
            ticketStatus = 0
        }
        if (priority in 1..3) {
            ticketPriority = priority
            body["priority"] = priority
        } else {
            ticketPriority = 0
        }
        return body

    }

    /**
     * A further page failed: its placeholder row goes and the page number steps back, so the next
     * scroll asks for the same page again.
     */
    override fun showLoadMoreFailed() {
        // Runs only while a page request is pending, so a failed reload leaves the list and the
        // page number alone.
        if (isLoadMore) {
            mTicketAdapter.allList.removeAt(mTicketAdapter.allList.size - 1)
            mTicketAdapter.notifyItemRemoved(mTicketAdapter.allList.size)
            isLoadMore = false
            currentPage--
        }
        mTicketAdapter.setLoaded()
    }

    override fun onLoadMore() {
        // With 25 tickets in total and pages of 10, three pages fill ticketList to 25 and no
        // fourth request is made. Offline lists are never paged.
        if ((ticketList?.size) != totalTickets && !isOffline) {
            isLoadMore = true
            // Placeholder row shown while the next page loads
            var loading = TicketItem()
            loading.isLoading = true
            mTicketAdapter.addLoader(loading)
            mTicketAdapter.notifyDataSetChanged()
            // The page is raised before the request, and the true flag marks this as a further
            // page rather than a reload, which always passes false.
            currentPage++
            mPresenter.getSiteTickets(
                    createRequest(fromDate, toDate, ticketStatus, sitecode, currentPage, items, priority = ticketPriority),
                    true, SharedPreferenceUtils.readString(requireContext(), "auth_token")
            )
        }

    }

}
