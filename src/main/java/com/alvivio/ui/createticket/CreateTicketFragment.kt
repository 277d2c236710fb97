/*
 * Collects an issue text, an assignee, a priority, an end date and one gallery image for a new
 * ticket, then hands them to the presenter for upload when online or for local storage when
 * offline. onViewCreated reads ticket type and audit site from arguments, starts loading
 * assignable users (paged from the server, or from local storage offline), and wires the priority
 * dropdown and click handlers. Picking an image runs permission check, gallery pick and
 * compressImage, which leaves a base64 data string in selectedImageString that the create button
 * requires. Presenter callbacks fill and extend the user list through onLoadMore, and after a
 * ticket is created they flag the question or checklist item and pop the back stack. Ticket type 2
 * takes site code and id from arguments; every other type reads them from shared preferences.
 */
package com.alvivio.ui.createticket

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.model.AssignUserItem
import com.alvivio.model.ScoreQuestionItem
import com.alvivio.model.TicketDetailsResponse
import com.alvivio.model.UserData
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.OnLoadMoreListener
import com.alvivio.ui.attendance.AttendanceSelectionAdapter
import com.alvivio.ui.ticketlist.CalendarFragment
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import com.alvivio.model.ChecklistQuestion

/**
 * Constructor values are used only after a ticket is created or sent: btn_create_ticket is hidden,
 * question or checklistResponse gets isTicketCreated set, and subLocationId goes into both the
 * online and offline create calls.
 */
class CreateTicketFragment(
    val checklistResponse: ChecklistQuestion? = null,
    private var btn_create_ticket: AppCompatButton? = null,
    val subLocationId: Int = 0,
    var question: ScoreQuestionItem? = null
) : BaseMvpFragment<CreateTicketContract.View, CreateTicketContract.Presenter>(),
    CreateTicketContract.View, OnLoadMoreListener {

    /**
     * Called with true only on success and only when question is null; the default does nothing.
     */
    var onCallBackevent: ((Boolean) -> Unit) = {}

    override var mPresenter: CreateTicketContract.Presenter = CreateTicketPresenter()

    /**
     * Loaded from resources in onViewCreated; a priority row position indexes into it, and the
     * chosen label is later mapped to a number by getPriorityStatus.
     */
    private var priority: Array<String>? = null
    /**
     * Together with auditSiteCode, filled from arguments and read only when ticketType is 2.
     */
    private var auditSiteId = 0
    lateinit var mAdapter: SiteEmployeeSelectionAdapter
    /**
     * True while a further user page is pending; set in onLoadMore and cleared when that page
     * arrives or fails. It tells showSiteEmployeesList to drop the loader row and keep the first
     * page's total.
     */
    private var isLoadMore = false
    /**
     * Target count for paging; onLoadMore stops asking once users.size equals it.
     */
    private var totalAssignUsers = 0
    /**
     * Set when users come from local storage, which turns paging off in onLoadMore.
     */
    private var isOffline = false
    /**
     * Null until a user row is tapped; the create handler unwraps it with !!, relying on
     * isValidTicket having seen a non-blank user label.
     */
    private var selectedUserId: Int? = null
    /**
     * Serves both as the permission request code and the activity result code, so both callbacks
     * match on it.
     */
    private var galleryRequest = 12
    /**
     * Starts at page 1, goes up before each further request and back down in showLoadMoreFailed.
     */
    private var currentPage = 1
    /**
     * Stays 1 when no arguments are given; 2 switches the site code and id to the audit values.
     */
    private var ticketType = 1
    private var auditSiteCode = ""

    /**
     * Empty until compressImage finishes; then it holds the data-URI prefix followed by the base64
     * image, and isValidTicket needs it non-blank.
     */
    private var selectedImageString: String = ""

    /**
     * All assignable users except the current one, in page order; the user row click handler
     * indexes into it by adapter position.
     */
    private var users: MutableList<AssignUserItem> = mutableListOf()

    /**
     * Keeps the last picked day, month and year between pickers; the time of day is never set and
     * formatDate drops it.
     */
    private val mTimeStamp: Calendar = Calendar.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_ticket_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the defaults stay: type 1, empty audit code and audit id 0.
        if (arguments != null) {
            ticketType = requireArguments().getInt("ticket_type")
            auditSiteCode = requireArguments().getString("site_code", "")
            auditSiteId = requireArguments().getInt("site_id")
        }
        priority = resources.getStringArray(R.array.priority_type)
        // Online, page 1 is requested with the load-more flag false; offline, users come from
        // local storage instead and paging never starts.
        if (SilaUtils.isInternetConnectionAvailable(requireContext()))
            mPresenter.loadSiteEmployeesList(
                requireContext(), SharedPreferenceUtils.readString(
                    activity,
                    "auth_token"
                ),
                Integer.parseInt(
                    SharedPreferenceUtils.readString(
                        activity,
                        "site_id"
                    )
                ),
                SilaUtils.getDateAndTimeFormatForServer(),
                currentPage, false,
                if (ticketType == 2) {
                    auditSiteCode
                } else {
                    SharedPreferenceUtils.readString(
                        context, "site_code"
                    )
                }
            )
        else
            showOfflineData()
        // The priority dropdown is built at once, while the user dropdown waits for the first list
        // of users to arrive.
        setupAdapter()
        setonClickListner()
    }

    private fun setonClickListner() {
        requireView().findViewById<AppCompatTextView>(R.id.btn_upload).setOnClickListener {
            checkGalleryPermission()
        }
        // Field values are read before validation, but they are only used when isValidTicket
        // passes.
        requireView().findViewById<AppCompatButton>(R.id.btn_create).setOnClickListener {
            val issue = requireView().findViewById<AppCompatEditText>(R.id.etUserIssue).text.toString()
            val selectedPriorty = requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv).text.toString()

            if (isValidTicket()) {
                // Online creation sends the auth token and the site id; the offline call instead
                // carries the assignee's display name and the site code along with the site id.
                if (SilaUtils.isInternetConnectionAvailable(requireContext())) {
                    mPresenter.CreateTicket(
                        requireContext(),
                        SharedPreferenceUtils.readString(activity, "auth_token"),
                        issue,
                        selectedUserId!!,
                        getPriorityStatus(selectedPriorty),
                        selectedImageString,
                        subLocationId,
                        ticketType,
                        requireView().findViewById<AppCompatEditText>(R.id.et_end_date).text.toString(),
                        if (ticketType == 2) {
                            auditSiteId
                        } else {
                            Integer.parseInt(
                                SharedPreferenceUtils.readString(
                                    context,
                                    "site_id"
                                )
                            )
                        }
                    )
                } else {
                    // Same ticket-type rule as the online path: type 2 uses the audit code and id,
                    // any other type the stored site.
                    val site_code = if (ticketType == 2) {
                        auditSiteCode
                    } else {
                        SharedPreferenceUtils.readString(context, "site_code")
                    }
                    val siteId = if (ticketType == 2) {
                        auditSiteId
                    } else {
                        Integer.parseInt(SharedPreferenceUtils.readString(context, "site_id"))
                    }

                    mPresenter.CreateTicketOffline(
                        requireContext(),
                        issue,
                        selectedUserId!!,
                        getPriorityStatus(selectedPriorty),
                        selectedImageString,
                        subLocationId,
                        ticketType,
                        requireView().findViewById<AppCompatEditText>(R.id.et_end_date).text.toString(),
                        requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv).text.toString(),
                        site_code,
                        siteId
                    )
                }
            } else {
                // Invalid input never reaches the presenter; the user only sees the first missing
                // field.
                showErrorMessage()
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.et_end_date)
            .setOnClickListener(View.OnClickListener {
                showDatePicker(requireView().findViewById<AppCompatEditText>(R.id.et_end_date))
            })
        // Tapping the surrounding layout forwards to the edit text's click, so both open the same
        // date picker.
        requireView().findViewById<TextInputLayout>(R.id.end_date_layout)
            .setOnClickListener(View.OnClickListener {
                requireView().findViewById<AppCompatEditText>(R.id.et_end_date).performClick()
            })
    }

    /**
     * Maps the shown label to the number sent to the server, for example "High" gives 3. A blank
     * or unknown label falls back to 1, so the resource strings must spell these literals exactly.
     */
    private fun getPriorityStatus(status: String): Int {
        return when (status) {
            "Low" -> 1
            "Medium" -> 2
            "High" -> 3
            else -> 1
        }
    }

    /**
     * Walks the same fields in the same order as isValidTicket and keeps the first failure; if no
     * check matches, the message stays empty.
     */
    private fun showErrorMessage() {
        var message = ""
        if (requireView().findViewById<AppCompatEditText>(R.id.etUserIssue).text.toString()
                .isBlank()
        ) {
            message = "Enter Issue"
        } else if (requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv).text.toString()
                .isBlank()
        ) {
            message = "Select user"
        } else if (requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv).text.toString()
                .isBlank()
        ) {
            message = "Select priority"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.et_end_date).text.toString()
                .isBlank()
        ) {
            message = "Select end date"
        } else if (selectedImageString == "") {
            message = "Upload Image"
        }

        showSingleButtonAlert(0, message)
    }

    /**
     * True only when issue, assignee label and priority label are non-blank, the end date is
     * non-empty and an image string exists.
     */
    private fun isValidTicket(): Boolean {
        return (requireView().findViewById<AppCompatEditText>(R.id.etUserIssue).text.toString()
            .isNotBlank() && requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv).text.toString()
            .isNotBlank() && requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv).text.toString()
            .isNotBlank() && requireView().findViewById<AppCompatEditText>(R.id.et_end_date).text.toString().isNotEmpty() && selectedImageString.isNotBlank())
    }

    /**
     * The priority list opens and closes by tapping its label, and the arrow icon follows the open
     * or closed state; picking a row writes priority[position] into the label and closes the list.
     */
    private fun setupAdapter() {
        requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
        requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val adapter = AttendanceSelectionAdapter()
        adapter.seOnItemClick(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv).text =
                    priority!![position]
                requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
            }


        })
        adapter.setData(priority)
        requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).adapter = adapter
        requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv)
            .setOnClickListener {
                if (requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).visibility == View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.priorty_selection_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0)
                    requireView().findViewById<RecyclerView>(R.id.priorty_recycler_view).visibility =
                        View.VISIBLE
                }
            }
    }

    /**
     * When read access is missing, the gallery opens later from onRequestPermissionsResult instead
     * of here.
     */
    private fun checkGalleryPermission() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //Requesting storage permission
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                galleryRequest
            )
        } else {
            selectImageFromGalary()
        }
    }

    /**
     * The pick is limited to local JPEG and PNG images, and the result comes back to
     * onActivityResult under galleryRequest.
     */
    private fun selectImageFromGalary() {

        var galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        galleryIntent.type = "image/*"
        val mimeTypes = arrayOf("image/jpeg", "image/png", "image/jpg")
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        startActivityForResult(galleryIntent, galleryRequest)

    }

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == galleryRequest) {
                // data.getData return the content URI for the selected Image
                val selectedImage = data?.data
                // Shows the picked file's display name, or a random name when the provider returns
                // no cursor.
                requireView().findViewById<AppCompatTextView>(R.id.tv_fileName).text =
                    getFileNameFromUri(selectedImage!!)
                MediaStore.Images.Media.getBitmap(requireContext().contentResolver, selectedImage)
                // compressImage is run for its side effect on selectedImageString; the path it
                // returns is not used here.
                compressImage(data?.data.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilt with a new adapter over the full users list after each page, so the dropdown shows
     * every page loaded so far. Scrolling near the end calls back into onLoadMore through the
     * listener set here.
     */
    private fun setupUserAdapter() {
        requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
        requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mAdapter = SiteEmployeeSelectionAdapter()
        // Relies on adapter positions matching the users list, so the tapped row gives both the id
        // and the label.
        mAdapter.onCallBackClick = {
            selectedUserId = users[it].id
            requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv).text =
                users[it].name
            requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)

        }
        // The load-more listener is set before the scroll listener is attached to the list.
        mAdapter.setOnLoadMoreListener(this)
        mAdapter.initializeScrollListener(requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view))
        mAdapter.setData(users)
        requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).adapter =
            mAdapter
        requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv)
            .setOnClickListener {
                if (requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).visibility == View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.user_selection_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0)
                    requireView().findViewById<RecyclerView>(R.id.user_selection_recycler_view).visibility =
                        View.VISIBLE
                }
            }
    }

    /**
     * Each server page has the current user removed, so they cannot assign a ticket to themselves.
     * The first page sets the total, and the page that contains that user lowers it by one. For
     * example, total 25 with self on a page gives 24, and total 25 without self stays 25.
     * onLoadMore stops paging once users.size reaches this total.
     */
    override fun showSiteEmployeesList(employeeBaseResponse: UserData) {
        // An empty page changes nothing: no users are added, any loader row stays and isLoadMore
        // stays true.
        if (employeeBaseResponse.data.isNotEmpty()) {
            val userId = SharedPreferenceUtils.readString(
                activity,
                "user_id"
            )
            // Ids are compared as strings against the stored user id.
            val removeAdmin = employeeBaseResponse.data.filterNot {
                it.id.toString() == userId
            }
            if (employeeBaseResponse.data.size != removeAdmin.size) {
                totalAssignUsers = employeeBaseResponse.total - 1
            } else if (!isLoadMore) {
                totalAssignUsers = employeeBaseResponse.total
            }
            users.addAll(removeAdmin)
            if (isLoadMore) {
                // The last row is the loader that onLoadMore added; after removal the list size
                // equals that row's old index, which is what notifyItemRemoved gets.
                mAdapter.allList.removeAt(mAdapter.allList.size - 1)
                mAdapter.notifyItemRemoved(mAdapter.allList.size)
                isLoadMore = false
            }
            setupUserAdapter()
        }
    }

    /**
     * A further page failed: its loader row goes and the page number steps back, so the next
     * scroll asks for the same page again.
     */
    override fun showLoadMoreFailed() {
        // Only a failed further page is undone; setLoaded below runs in every case.
        if (isLoadMore) {
            mAdapter.allList.removeAt(mAdapter.allList.size - 1)
            mAdapter.notifyItemRemoved(mAdapter.allList.size)
            isLoadMore = false
            currentPage--
        }
        mAdapter.setLoaded()
    }

    override fun showCreateTicketStatus(createTicketResponse: TicketDetailsResponse) {
        // The button is optional, so it is hidden only when one was passed in.
        btn_create_ticket?.let {
            btn_create_ticket!!.visibility = View.GONE
        }
        // The server's message_code is the dialog text. The dialog cannot be cancelled, so its
        // button is the only way out: it flags question if present, otherwise fires
        // onCallBackevent and flags checklistResponse, then pops this fragment.
        alertDialog(
            message = createTicketResponse.message_code!!,
            btnOneText = getString(android.R.string.ok),
            btnTwoText = "",
            function = {
                if (question != null) {
                    question?.isTicketCreated = true
                } else {
                    onCallBackevent(true)
                    checklistResponse?.isTicketCreated = true
                }
                requireActivity().supportFragmentManager.popBackStack()
            }, cancelable = false
        )
    }

    override fun showOfflineAssignUsers(result: List<AssignUserItem>) {
        val userId = SharedPreferenceUtils.readString(
            activity,
            "user_id"
        )
        // Filters out the current user by the same string comparison as the online path.
        val assignUsers = result.filterNot {
            it.id.toString() == userId
        }
        // Replaces the list instead of appending, and isOffline then keeps onLoadMore from asking
        // the server.
        users = assignUsers as MutableList
        isOffline = true
        setupUserAdapter()
    }

    /**
     * Same ending as showCreateTicketStatus, except the message is a fixed text rather than a
     * server code.
     */
    override fun offlineTicketStatus() {
        btn_create_ticket?.let {
            btn_create_ticket!!.visibility = View.GONE
        }
        alertDialog(
            message = "Ticket Created succussfully",
            btnOneText = getString(android.R.string.ok),
            btnTwoText = "",
            function = {
                if (question != null) {
                    question?.isTicketCreated = true
                } else {
                    onCallBackevent(true)
                    checklistResponse?.isTicketCreated = true
                }
                requireActivity().supportFragmentManager.popBackStack()
            }, cancelable = false
        )
    }

    /**
     * The site id follows the ticket type, type 2 taking the audit id, and isOffline is set before
     * the local users arrive.
     */
    override fun showOfflineData() {
        val siteCode = if (ticketType == 2) {
            ""
        } else {
            SharedPreferenceUtils.readString(context, "site_code")
        }
        val siteId = if (ticketType == 2) {
            auditSiteId
        } else {
            Integer.parseInt(SharedPreferenceUtils.readString(context, "site_id"))
        }
        mPresenter.loadOfflineAssignUsers(requireContext(), siteId)
        isOffline = true
    }

    @SuppressLint("Range")
    private fun getFileNameFromUri(selectedImage: Uri): String {
        // This random name is kept only when the query returns no cursor; otherwise the first
        // row's display name replaces it.
        var currentFileName = UUID.randomUUID().toString() + ".jpg"
        val returnCursor = requireContext().contentResolver.query(selectedImage, null, null, null, null)
        if (returnCursor != null) {
            returnCursor.moveToFirst()
            currentFileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            returnCursor.close()
        }
        return currentFileName
    }

    /**
     * Granted opens the gallery. Denied with a rationale available only shows a toast; denied
     * without one leads to a dialog whose button opens the app's settings. An empty result array
     * does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == galleryRequest) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImageFromGalary()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    showToast("Permission denied")
                } else {
                    alertDialog(
                        message = "Please enable permission from settings",
                        btnOneText = getString(android.R.string.ok),
                        btnTwoText = "",
                        function = {
                            openSettings()
                        }
                    )
                }
            }
        }
    }

    private fun openSettings() {
        val intent = Intent()
        // Opens this package's app details screen, where the permission can be turned on by hand.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Reads only the image bounds, fits them inside 612 by 816 keeping the aspect ratio, decodes a
     * sampled bitmap, and draws it centred onto a new bitmap of the fitted size. It then applies
     * the EXIF rotation and stores a base64 copy in selectedImageString. For example, a 4000 by
     * 3000 photo gives a width-to-height ratio of 1.0, above 0.75, so it becomes 612 by 459.
     */
    fun compressImage(imageUri: String): String {
        val filePath = getRealPathFromURI(imageUri)
        var scaledBitmap: Bitmap? = null
        val options = BitmapFactory.Options()

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeFile(filePath, options)
        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
//      max Height and width values of the compressed image is taken as 816x612
        val maxHeight = 816.0f
        val maxWidth = 612.0f
        var imgRatio = (actualWidth / actualHeight).toFloat()
        val maxRatio = maxWidth / maxHeight
//      width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight
                actualWidth = (imgRatio * actualWidth).toInt()
                actualHeight = maxHeight.toInt()
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth
                actualHeight = (imgRatio * actualHeight).toInt()
                actualWidth = maxWidth.toInt()
            } else {
                actualHeight = maxHeight.toInt()
                actualWidth = maxWidth.toInt()
            }
        }
//      setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false
//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)
        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        // Maps the decoded bitmap onto the target size; scaling around the centre matches drawing
        // the bitmap centred at middleX and middleY.
        val ratioX = actualWidth / options.outWidth.toFloat()
        val ratioY = actualHeight / options.outHeight.toFloat()
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
        // If createBitmap failed, the canvas is null and drawing is skipped; the later
        // scaledBitmap!! then throws a NullPointerException, which the IOException catch does not
        // handle, so it reaches the caller.
        val canvas = scaledBitmap?.let { Canvas(it) }
        canvas?.matrix = scaleMatrix
        canvas?.drawBitmap(
            bmp,
            middleX - bmp.width / 2,
            middleY - bmp.height / 2, Paint(Paint.FILTER_BITMAP_FLAG)
        )
//      check the rotation of the image and display it properly
        val exif: ExifInterface
        try {
            exif = ExifInterface(filePath!!)
            // Orientation 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value keeps the
            // identity matrix, so the bitmap is not rotated.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            Log.d("EXIF", "Exif: $orientation")
            val matrix = Matrix()
            when (orientation) {
                6 -> {
                    matrix.postRotate(90f)
                    Log.d("EXIF", "Exif: $orientation")
                }
                3 -> {
                    matrix.postRotate(180f)
                    Log.d("EXIF", "Exif: $orientation")
                }
                8 -> {
                    matrix.postRotate(270f)
                    Log.d("EXIF", "Exif: $orientation")
                }
            }
            scaledBitmap = Bitmap.createBitmap(
                scaledBitmap!!, 0, 0,
                scaledBitmap.width, scaledBitmap.height, matrix,
                true
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The returned path comes from getFilename; the image itself is kept only in
        // selectedImageString.
        val newFileName = getFilename()
        try {
            val outBytes = ByteArrayOutputStream()
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, outBytes)
            // The string is built from the PNG bytes at quality 100, base64-encoded with default
            // flags and given the data:image/jpg prefix.
            val byteArrayOutputStream = ByteArrayOutputStream()
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val imageString: String = Base64.encodeToString(byteArray, Base64.DEFAULT)
            selectedImageString = "data:image/jpg;base64,$imageString"
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return newFileName
    }

    /**
     * Names a file in the app cache directory, creating the directory if needed, from the current
     * milliseconds, so two calls in the same millisecond give the same name.
     */
    fun getFilename(): String {
        val file = File(requireContext().cacheDir.toString())
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + "/" + System.currentTimeMillis() + ".jpg"
    }

    /**
     * With no cursor the URI's own path is used; otherwise the DATA column of the first row, which
     * may be null.
     */
    private fun getRealPathFromURI(contentURI: String): String? {
        val contentUri = Uri.parse(contentURI)
        val cursor = requireContext().contentResolver.query(contentUri, null, null, null, null)
        return if (cursor == null) {
            contentUri.path
        } else {
            cursor.moveToFirst()
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(index)
        }
    }

    /**
     * Starts from the smaller rounded ratio of actual to requested size, then raises the sample
     * until the decoded pixels are at most twice the requested count. For 4000 by 3000 into 612 by
     * 459, both ratios round to 7; 12,000,000 / 49 is about 244,898, under the cap of 561,816, so
     * it stays 7.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }

    /**
     * The picker opens on the date already in the field, or today when the field is empty; the two
     * trailing flags go to CalendarFragment as they are.
     */
    private fun showDatePicker(etEndDate: AppCompatEditText) {
        val calendar = formatToCalendar(etEndDate.text.toString())
        val calendarFragment = CalendarFragment.instance(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.YEAR), true, false
        )
        calendarFragment.setDateChangeListener(object : CalendarFragment.OnDateSelected {
            // Only day, month and year change in mTimeStamp, and the field gets them as
            // yyyy-MM-dd.
            override fun selectedDate(year: Int, month: Int, date: Int) {
                mTimeStamp.set(Calendar.DATE, date)
                mTimeStamp.set(Calendar.MONTH, month)
                mTimeStamp.set(Calendar.YEAR, year)
                etEndDate.setText(formatDate(mTimeStamp))
            }

        })

        activity?.supportFragmentManager?.let {
            calendarFragment.show(it, "calendar")
        }
    }

    private fun formatDate(calendar: Calendar): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(calendar.time)
    }

    /**
     * After parse, the format's own calendar holds the parsed date, so it is returned; non-empty
     * text that does not parse throws a ParseException.
     */
    private fun formatToCalendar(string: String): Calendar {
        if (string.isNotEmpty()) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateFormat.parse(string)
            return dateFormat.calendar
        }
        return Calendar.getInstance()
    }

    override fun onLoadMore() {
        // Pages only while online and short of the total; for example, with a total of 24 and 20
        // users loaded, page 2 is requested.
        if (users.size != totalAssignUsers && !isOffline) {
            isLoadMore = true
            //add loading object
            val loader = AssignUserItem(
                null,
                null,
                null,
                0,
                "",
                null,
                null,
                null,
                true
            )
            mAdapter.addLoader(loader)
            mAdapter.notifyDataSetChanged()
            // Raised before the request; showLoadMoreFailed lowers it again so the same page is
            // asked for next time. As in onViewCreated, the site id comes from preferences, while
            // the site code follows the ticket type.
            currentPage++
            mPresenter.loadSiteEmployeesList(
                requireContext(),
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
                SilaUtils.getDateAndTimeFormatForServer(),
                currentPage, true,
                if (ticketType == 2) {
                    auditSiteCode
                } else {
                    SharedPreferenceUtils.readString(
                        context, "site_code"
                    )
                }
            )
        }
    }
}
