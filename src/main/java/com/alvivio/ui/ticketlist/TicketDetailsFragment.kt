/*
 * Shows one ticket's details and its comment thread, and lets the user add a comment that is sent
 * at once or saved offline. When the view is created, the fragment asks the presenter for the
 * ticket: from the network if a connection is available, otherwise from local storage. The
 * presenter answers through showTicketDetailsResponse or showOfflineTicketResult, and both render
 * through setUiData. setUiData fills the fields, loads the attachment, shows at most three
 * comments behind a read-more toggle, and only then attaches the submit listener. Both success
 * callbacks show a dialog whose OK button calls onCallBackClick(true).
 */
@file:JvmName("TicketDetailsFragmentKt")

package com.alvivio.ui.ticketlist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.model.CommentItem
import com.alvivio.model.Ticket
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils
import com.squareup.picasso.Picasso

/**
 * ticketId must be non-null by onViewCreated, which unwraps it with !!. The priority label comes
 * from this argument, not from the loaded ticket. Both are kept in the arguments, so they come back
 * when the system recreates the screen through the no-argument constructor.
 */
class TicketDetailsFragment(ticketId: Int? = null, priority: Int = 0) : BaseMvpFragment<TicketDeatilsContract.View, TicketDeatilsContract.Presenter>(),
    TicketDeatilsContract.View
{
    // Arguments are written only when a ticketId is passed, so a recreated instance keeps the
    // Bundle it was restored with.
    init { ticketId?.let { arguments = Bundle().apply { putInt("ticket_id", it); putInt("priority", priority) } } }
    // Bundle.getInt returns 0 for a missing key, so this is null only when no arguments are set at
    // all.
    val ticketId: Int? get() = arguments?.getInt("ticket_id")
    // requireArguments throws if no arguments are present.
    val priority: Int get() = requireArguments().getInt("priority")
    // Flipped by the read-more click handler to decide whether the next tap collapses or expands
    // the list.
    var isListExpanded = false
    // Assigned in setUiData only when the ticket has at least one comment.
    private lateinit var mAdapter: TicketCommentAdapter;
    private  var ticket:Ticket? = null
    // Called with true after a comment is accepted online or offline, from the OK button of the
    // success dialog. The default does nothing.
    var onCallBackClick: (Boolean) -> Unit = { }

    override var mPresenter: TicketDeatilsContract.Presenter = TicketDetailsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ticket_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The online or offline source is chosen once, here. Later taps on submit check
        // connectivity again.
        if (SilaUtils.isInternetConnectionAvailable(requireContext()))
            mPresenter.getTicketDetailsById(ticketId!!,SharedPreferenceUtils.readString(requireContext(),"auth_token"),requireContext())
        else
            mPresenter.loadOfflineTicketById(ticketId!!,requireContext())

        // Keeps error_comment in step with the input as the user types.
        requireView().findViewById<AppCompatEditText>(R.id.et_comment).addTextChangedListener(mWatcher)
    }
    // Runs on every render, so each call replaces the previous click listener with one bound to
    // the latest ticket.
    private fun setListner(ticketItem: Ticket){
        requireView().findViewById<AppCompatButton>(R.id.btn_submit_comment).setOnClickListener {
            // Status 3 is a closed ticket: the button only navigates back
            if(ticketItem?.status==3)
                parentActivity.onBackPressed()
            else{
                // Only an empty string counts as missing. A single space has length 1 and is
                // submitted.
                if (requireView().findViewById<AppCompatEditText>(R.id.et_comment).text.toString().length > 0){
                    requireView().findViewById<AppCompatTextView>(R.id.error_comment).visibility = View.GONE
                    // Connectivity is checked at tap time, so a ticket loaded offline can still
                    // post online once a connection returns.
                    if (SilaUtils.isInternetConnectionAvailable(requireContext()))
                        mPresenter.addCommentToTicket(
                            ticketItem.id!!, ticketItem.status!!,
                            requireView().findViewById<AppCompatEditText>(R.id.et_comment).text.toString(),
                            SharedPreferenceUtils.readString(requireContext(),"auth_token"), SharedPreferenceUtils.readString(requireContext(),"user_id"),requireContext()
                        )
                    else
                        mPresenter.saveCommentOffline(context,requireView().findViewById<AppCompatEditText>(R.id.et_comment).text.toString(),ticketItem.id!!,ticketItem.status!!)
                }
                else
                requireView().findViewById<AppCompatTextView>(R.id.error_comment).visibility = View.VISIBLE
            }

        }
    }
    // The returned ticket is not used, and the dialog is the same as on the offline path.
    override fun showTicketCommentResponse(msgResponse: Ticket?) {
        alertDialog("Comment added succussfully",getString(R.string.button_ok), "",
            { onCallBackClick(true) })
    }
    // A null ticket leaves the views as they are.
    override fun showTicketDetailsResponse(ticket: Ticket?) {
        ticket?.let {  setUiData(ticket);
         }
    }
    private fun setUiData(ticketItem: Ticket){
        // Spinning ring shown as the Picasso placeholder while the attachment downloads.
        var drawable = CircularProgressDrawable(requireContext())
        drawable.strokeWidth = 10f
        drawable.centerRadius = 30f
        drawable.setColorSchemeColors(ContextCompat.getColor(requireContext(),
            R.color.colorPrimary))
        drawable.start()
        requireView().findViewById<ConstraintLayout>(R.id.details_layout).visibility = View.VISIBLE
        // The full list is kept so the read-more handler can switch between its first three items
        // and all of them.
        var commentlist:ArrayList<CommentItem> = ticketItem.comment as ArrayList<CommentItem>;
        requireView().findViewById<AppCompatTextView>(R.id.site_name).text = ticketItem.site_name
        requireView().findViewById<AppCompatTextView>(R.id.site_code).text = ticketItem.site_code
        requireView().findViewById<AppCompatTextView>(R.id.ticketNo).text = ticketItem.ticket_number
        // Mapped through getStatus, so status 2 reads "In Progress" and an unmapped value shows
        // blank.
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = getStatus(ticketItem.status!!)
        requireView().findViewById<AppCompatTextView>(R.id.tv_issue).text = ticketItem.issue
        requireView().findViewById<AppCompatTextView>(R.id.tv_priority).text = getPriorityStatus(priority)
        requireView().findViewById<AppCompatTextView>(R.id.tv_reporter).text = ticketItem.reporter_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_assignee).text = ticketItem.assingee_name
        // With four or more comments the toggle appears. With three or fewer it keeps the
        // visibility set by the layout.
        if(ticketItem.comment!!.size > 3)
            requireView().findViewById<AppCompatTextView>(R.id.read_more_tv).visibility = View.VISIBLE

        // A null path gives null, which is not true, so no attachment section is shown.
        if(ticketItem.file_path?.isNotEmpty() == true){
            requireView().findViewById<LinearLayout>(R.id.attachment_layout).visibility = View.VISIBLE
            // The trimmed path is joined with a slash. For example, " a.jpg " becomes
            // PROD_IMAGE_PATH followed by "/a.jpg". If loading fails, ic_dummy_iamge is shown
            // instead.
            var imagePath =    PROD_IMAGE_PATH + "/" +ticketItem.file_path?.trim()
            Picasso.get()
                .load(imagePath)
                .error(R.drawable.ic_dummy_iamge)
                .placeholder(drawable)
                .into(requireView().findViewById<AppCompatImageView>(R.id.ticket_image))
         }
        if(ticketItem.comment!!.isNotEmpty()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_comments_list_header).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL,false)
            // Each render creates a fresh adapter, and the read-more handler later updates this
            // instance.
            mAdapter = TicketCommentAdapter()
            // Only the first three comments are shown until the list is expanded
            mAdapter?.setComments(if(commentlist.size> 3) commentlist.take(
                3
            ) as ArrayList<CommentItem> else commentlist)
            requireView().findViewById<RecyclerView>(R.id.rv_comment).adapter = mAdapter;
        }
        else{
            requireView().findViewById<AppCompatTextView>(R.id.tv_comments_list_header).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_comment).visibility = View.GONE
        }
        // A collapse tap resets the adapter to the first three comments, and an expand tap gives
        // it the whole list. The label switches to match the next action.
        requireView().findViewById<AppCompatTextView>(R.id.read_more_tv).setOnClickListener {
            if (isListExpanded) {
                mAdapter?.setComments(commentlist.take(3) as ArrayList<CommentItem>)
                isListExpanded = false
                requireView().findViewById<AppCompatTextView>(R.id.read_more_tv).text = "Read more +"
            } else {
                mAdapter?.setComments(commentlist)
                isListExpanded = true
                requireView().findViewById<AppCompatTextView>(R.id.read_more_tv).text = "Read less -"

            }

        }
        // A closed ticket hides the comment input and relabels the button, matching the back-only
        // branch in setListner.
        if(ticketItem?.status==3){
            requireView().findViewById<TextInputLayout>(R.id.comment_layout).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.btn_submit_comment).text = "Back"
        }

        // Attached last so the listener captures this ticketItem's id and status.
        setListner(ticketItem)

    }
    // Offline results render exactly like network results.
    override fun showOfflineTicketResult(ticket: Ticket?) {
        ticket?.let {  setUiData(ticket); }
    }

    override fun showOfflineData() {
    }
    // An offline-saved comment gets the same success dialog and callback as one posted online.
    override fun showOfflineCommentresponse() {
        alertDialog("Comment added succussfully",getString(R.string.button_ok), "",
            { onCallBackClick(true) })
    }
    // Only onTextChanged acts. The error shows when the field is cleared and hides once it has
    // text.
    var mWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            requireView().findViewById<AppCompatTextView>(R.id.error_comment).visibility = if (s.toString().length > 0) View.GONE else View.VISIBLE

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }
    // Takes the priority argument. A fragment built without one has priority 0, which gives an
    // empty label.
    private fun getPriorityStatus(priority:Int):String{
        return  when(priority){
            1 -> "Low"
            2 -> "Medium"
            3 -> "High"
            else -> ""
        }
    }
    // Status 3 ("Closed") is also the value that switches the submit button to Back.
    private fun getStatus(status:Int) :String {
        return when(status){
            1 -> "To do"
            2 -> "In Progress"
            3 -> "Closed"
            4 -> "Delayed"
            else -> ""

        }
    }
}

/**
 * Computed once, through SilaUtils.onServer, when this file's top-level properties are
 * initialised, and used as the base of every attachment URL.
 */
val PROD_IMAGE_PATH = com.alvivio.utils.SilaUtils.onServer("https://ticket-portal.example")
const val UAT_IMAGE_PATH= "http://uat.ticket-portal.example"
const val QA_IMAGE_PATH = "http://qa.ticket-portal.example"
