/*
 * Lets a user view and record one employee's attendance for a date picked from a horizontal
 * calendar. Online recording can be gated on the device being inside a stored radius around the
 * site. onCreate builds the views and calendar, then takes one of three paths: it loads from the
 * presenter's server path, starts Google Play location tracking first when a nonzero site radius
 * is stored, or reads the presenter's local store when there is no internet. Presenter answers
 * arrive through the contract callbacks, which store the Employee and call displayAttendanceUI.
 * changeUI then sets attendanceSelectionStatus, which decides whether a long press on the save
 * icon saves an in time, an out time or a status without times, or finishes. Leaving returns the
 * saved status and times to the caller only if a save was acknowledged in this session.
 */
package com.alvivio.ui.attendance

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.alvivio.R
import com.alvivio.db.SyncData
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.Employee
import com.alvivio.model.EmployeeAttendance
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.ui.OnItemClickListener
import com.alvivio.ui.calendar.CalendarAdapter
import com.alvivio.ui.calendar.CalendarBaseClass
import com.alvivio.ui.calendar.Date
import com.alvivio.ui.calendar.LinearLayoutPageManager
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.util.ArrayList
import java.util.Locale

/**
 * Acts as the presenter's view, the calendar's item listener, and its own GoogleApiClient and
 * fused location listener, so every location callback arrives on this instance. State is kept in
 * mutable fields shared by the UI path and the location path. savedAttendance, savedInTime and
 * savedOutTime hold what was last loaded or saved, with -1 and "00:00" meaning nothing is
 * recorded.
 */
class EditAttendanceActivity : BaseMvpActivity<EditAttendanceContract.View, EditAttendancePresenter>(),
    EditAttendanceContract.View, OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /*Google Api Client*/
    private var mGoogleApiClient: GoogleApiClient? = null


    /**
     * First fix used for the site check. onConnected and onLocationChanged run updateLocation only
     * while this is null, and it is never cleared, so later fixes only raise the out-of-site
     * alert.
     */
    private var mCurrentLocation: Location? = null


    /**
     * Built in createLocationRequest; startLocationUpdates dereferences it with !!, so it must not
     * run before buildGoogleApiClient has built this.
     */
    private var mLocationRequest: LocationRequest? = null

    /**
     * The single location alert. showLocationAlertDialog will not stack a second one while this is
     * showing, and the provider receiver dismisses it when GPS comes back on.
     */
    var mAlertDialog: AlertDialog? = null

    /**
     * Set once updates are requested so startUpdatesButtonHandler does not ask twice; it is reset
     * only when the permission is refused with no rationale left to show.
     */
    private var mRequestingLocationUpdates = false
    /**
     * True while broadCastReceiver is registered, so stopLocationUpdates unregisters it only then;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private var mRequestLocationProviderUpdates = false

    /**
     * Labels from R.array.attendance_types, loaded in initViews. A list position doubles as the
     * attendance code for every entry except comp off.
     */
    private var attendanceTypes: Array<String>? = null
    /**
     * Values for attendanceSelectionStatus, dispatched in registerClicks: 1 saves an in time, 2
     * saves an out time, 3 saves with no times, 4 returns to the caller.
     */
    val SAVE_ATTENDANCE_FOR_IN_TIME = 1
    val SAVE_ATTENDANCE_FOR_OUT_TIME = 2
    val SAVE_ATTENDACNE_FOR_ABSENT = 3
    val DONE = 4
    /**
     * Status currently chosen in the UI; it can differ from savedAttendance until saveAttendance
     * copies it across.
     */
    private var attendance = AppConstants.ATTENDANCE_STATUS_PRESENT
    /**
     * -1 means no status is saved for the shown date; the status dropdown opens only while it is
     * -1.
     */
    private var savedAttendance = -1
    /**
     * "00:00" is the marker for no time and is compared literally throughout, so a real time of
     * exactly 00:00 reads as not recorded.
     */
    private var savedInTime = "00:00"
    private var savedOutTime = "00:00"
    override var mPresenter: EditAttendancePresenter = EditAttendancePresenter()
    /**
     * Starts at in-time saving; changeUI moves it as the status and the saved times change.
     */
    private var attendanceSelectionStatus = this.SAVE_ATTENDANCE_FOR_IN_TIME
    /**
     * Index into datesList of the shown date, from the "selected_date" extra with a default of 3.
     * Position 3 is the only one where the dropdown opens and the long press stays registered
     * after a load. Position 4 keeps the long press only for an outstanding out time, and every
     * other position is read-only.
     */
    private var CALENDAR_SELECTED_POSITION: Int = 3
    /**
     * Filled in initCalendarView, which onCreate runs before any load path, so the !! reads
     * elsewhere depend on that order.
     */
    private var datesList: ArrayList<Date>? = null
    /**
     * Set by the presenter callbacks; while it is null saveAttendance writes nothing, and
     * updateLocation triggers the first load.
     */
    private var employee: Employee? = null
    /**
     * Becomes true only after a save is acknowledged through displayAttendanceSaveDialog;
     * sendAttendanceDetails returns a result only when it is set.
     */
    private var attendanceChanged = false
    /**
     * year-numOfMonth-dayOfMonth of the shown entry, used as the save date only at position 4;
     * other positions save under SilaUtils.getDateFormatForServer().
     */
    private var SELECTED_DATE: String = ""
    /**
     * Tells changeUI whether to take the saved-time labels from employee.syncStatus or always show
     * "Saved To Server".
     */
    private var isOffline = false
    /**
     * Site point whose latitude and longitude are filled in createLocationRequest; every distance
     * check measures from it.
     */
    private var mSiteLocation = Location("gps")

    /**
     * Overwritten from the "site_radius" preference in onCreate and createLocationRequest, and
     * compared with Location.distanceTo, which returns metres. A stored 0 skips location tracking
     * entirely.
     */
    private var SITE_RADIUS = 30f


    /**
     * Local-store acknowledgement; like showAttendanceSaveStatus it only shows the confirmation
     * and refreshes the UI.
     */
    override fun showOfflineAttendanceSaveStatus() {
        this.displayAttendanceSaveDialog()
    }

    /**
     * Local-store answer to showOfflineData; keeping the object lets later saves update this same
     * record.
     */
    override fun showOfflineEmployeeAttendance(employee: Employee) {
        this.employee = employee
        this.displayAttendanceUI(employee)
    }

    /**
     * Reads the shown date from the local store, keyed by the "emp_site_id" extra. The date string
     * has no time suffix, unlike the server request in getAttendanceDetails.
     */
    override fun showOfflineData() {
        val currentDate = this.datesList!![CALENDAR_SELECTED_POSITION]
        mPresenter.loadOfflineEmployeeAttendance(
            context = this,
            id = intent.getIntExtra("emp_site_id", 0).toString(),
            date = currentDate.year.toString() + "-" + currentDate.numOfMonth + "-" + currentDate.dayOfMonth
        )
        isOffline = true
    }

    /**
     * Server answer. For a "random_employee" launch the record is also written to the local
     * database before display, and isOffline is cleared so saved times are labelled as on the
     * server.
     */
    override fun showEmployeeAttendance(employeeAttendance: EmployeeAttendance) {
        if (this.intent.hasExtra("random_employee")) {
            mPresenter.saveAddedEmployeeDetailsToDatabase(this, employeeAttendance.data)
        }
        employee = employeeAttendance.data
        isOffline = false
        this.displayAttendanceUI(employeeAttendance.data)
    }

    /**
     * Turns a loaded Employee into UI state: saved status and times, the status label, and whether
     * the save icon accepts a long press for this date. Empty or "0" times become "00:00".
     */
    private fun displayAttendanceUI(employee: Employee) {
        savedInTime = if ((employee.time_in?.length != 0) and (employee.time_in != "0")) {
            SilaUtils.formatTimeFromServer(employee.time_in.toString())
        } else {
            "00:00"
        }
        savedOutTime = if ((employee.time_out?.length != 0) and (employee.time_out != "0")) {
            SilaUtils.formatTimeFromServer(employee.time_out.toString())
        } else {
            "00:00"
        }
        // No status recorded: show the label at index 1, treat the entry as present with nothing
        // saved, and restore the arrow so the dropdown can open.
        if ((employee.attendance == null) || (employee.attendance!!.length == 0)) {
            findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text = attendanceTypes!![1]
            attendance = AppConstants.ATTENDANCE_STATUS_PRESENT
            savedAttendance = -1
            savedInTime = "00:00"
            savedOutTime = "00:00"
            changeUI(AppConstants.ATTENDANCE_STATUS_PRESENT)
            findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_drop_down,
                0
            )

        } else {
            // Integer.parseInt throws NumberFormatException for a non-numeric status. Setting
            // attendance equal to savedAttendance makes changeUI take its saved branch.
            savedAttendance = Integer.parseInt(employee.attendance!!)
            attendance = Integer.parseInt(employee.attendance!!)
            changeUI(savedAttendance)
            // Comp off is listed at position 6 but stored as ATTENDANCE_STATUS_COMP_OFF, so its
            // label is read at code minus one. The two mappings agree only while that constant is
            // 7.
            if (savedAttendance == AppConstants.ATTENDANCE_STATUS_COMP_OFF) {
                findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text =
                    attendanceTypes!![savedAttendance - 1]
            } else {
                findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text =
                    attendanceTypes!![savedAttendance]
            }

            // A saved status cannot be changed from here, so the dropdown arrow hint is removed.
            findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        }

        // Any date other than position 3: tint the in icon, clear its text and drop the long press
        // so the entry is read-only.
        if (CALENDAR_SELECTED_POSITION != 3) {
            val inDrawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_attendance_in)
            inDrawable!!.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(this, R.color.bottom_menu_item_selector),
                PorterDuff.Mode.MULTIPLY
            )
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).background = inDrawable
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).text = ""
            findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setOnLongClickListener(null)
            // Nothing recorded for such a date: show the attendance_default_past label and hide
            // the in-time row.
            if ((employee.attendance == null) || (employee.attendance!!.length == 0)) {
                findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text =
                    resources.getString(R.string.attendance_default_past)
                findViewById<LinearLayout>(R.id.in_time_parent_ll).visibility = View.GONE
            }
        }
        // Re-registers the long press, which an earlier load at another position may have removed.
        if (CALENDAR_SELECTED_POSITION == 3) {
            registerClicks()
        }
        // At position 4, a present-type record with an in time but no out time still accepts a
        // long press and shows the out icon. Example: savedInTime 09:15 with savedOutTime 00:00
        // enables it; with both times set the date stays read-only.
        if (CALENDAR_SELECTED_POSITION == 4
        ) {
            if ((savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT) || (savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY) ||
                (savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF)) {
                if ((savedInTime != "00:00") && (savedOutTime == "00:00")) {
                    val drawable = ContextCompat.getDrawable(this, R.drawable.ic_attendance_out)
                    findViewById<AppCompatTextView>(R.id.save_attendance_icon).background = drawable
                    registerClicks()
                }
            }
        }
    }

    /**
     * Server acknowledgement; the response body is not read.
     */
    override fun showAttendanceSaveStatus(apiBaseResponse: ApiBaseResponse) {
        this.displayAttendanceSaveDialog()
    }

    /**
     * Chooses the message from the saved times: both "00:00" means a status saved without times,
     * an out time of "00:00" means a check-in, anything else a check-out. Rerunning changeUI with
     * savedAttendance, which now equals the selected code, advances the icon to out time or Done.
     */
    private fun displayAttendanceSaveDialog() {
        if ((savedInTime == "00:00") and (savedOutTime == "00:00")) {
            this.showAlertDialog(getString(R.string.attendance_successfully))
        } else if (savedOutTime == "00:00") {
            this.showAlertDialog(getString(R.string.attendance_check_in_successfully))
        } else {
            this.showAlertDialog(getString(R.string.attendance_check_out_successfully))
        }
        findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        attendanceChanged = true
        changeUI(savedAttendance)
    }


    /**
     * Order matters. initViews loads attendanceTypes and registerClicks sets the default long
     * press; initCalendarView then fixes datesList and CALENDAR_SELECTED_POSITION, which every
     * load path reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_attendamce)
        initViews()
        registerClicks()
        val calendarRecyclerView = findViewById<RecyclerView>(R.id.calendar_recycler_view)
        initCalendarView(calendarRecyclerView)
        SITE_RADIUS =
            SharedPreferenceUtils.readFloat(
                this, "site_radius"
            )
        // Online with a nonzero radius, attendance loads only after the first fix lies inside the
        // site, in updateLocation. With radius 0 it loads at once. Offline it comes from the local
        // store and no location check runs.
        if (SilaUtils.isInternetConnectionAvailable(context = this)) {
            if (SITE_RADIUS != 0f) {
                buildGoogleApiClient()
            } else {
                getAttendanceDetails()
            }
        } else {
            showOfflineData()
        }

    }

    /**
     * Builds the date strip from CalendarBaseClass and applies the "selected_date" extra, which
     * must be a valid index into datesList or the lookup throws.
     */
    private fun initCalendarView(calendarRecyclerView: RecyclerView) {
        datesList = CalendarBaseClass.getFutureDatesFromCurrentDay()
        val layoutManager = LinearLayoutPageManager(this, true)
        calendarRecyclerView.layoutManager = layoutManager
        val dividerItemDecoration =
            DividerItemDecoration(calendarRecyclerView.context, layoutManager.orientation)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.divider
            )!!
        )
        calendarRecyclerView.addItemDecoration(dividerItemDecoration)
        val adapter = CalendarAdapter()
        CALENDAR_SELECTED_POSITION = intent.getIntExtra("selected_date", 3)
        // Flags the chosen entry through isCurrentDay before the adapter receives the list.
        datesList!![CALENDAR_SELECTED_POSITION].isCurrentDay = true
        findViewById<AppCompatTextView>(R.id.current_date).text =
            datesList!![CALENDAR_SELECTED_POSITION].nameOfMonth + " -" + datesList!![CALENDAR_SELECTED_POSITION]
                .dayOfMonth + "-" + datesList!![CALENDAR_SELECTED_POSITION].year
        // Month and day are joined exactly as numOfMonth and dayOfMonth render, with no padding
        // added here.
        SELECTED_DATE =
            datesList!![CALENDAR_SELECTED_POSITION].year.toString() + "-" + datesList!![CALENDAR_SELECTED_POSITION].numOfMonth + "-" + datesList!![CALENDAR_SELECTED_POSITION]
                .dayOfMonth
        findViewById<AppCompatTextView>(R.id.calendar_selected_month).text =
            datesList!![CALENDAR_SELECTED_POSITION].nameOfMonth
        adapter.setCalendarDates(datesList!!)
        adapter.seOnItemClick(this)
        calendarRecyclerView.adapter = adapter
        // Position 3 stays at the start of the list; any other position is scrolled to with an
        // offset of 500.
        if (CALENDAR_SELECTED_POSITION != 3) {
            (calendarRecyclerView.layoutManager as LinearLayoutPageManager?)?.scrollToPositionWithOffset(
                CALENDAR_SELECTED_POSITION,
                500
            )
        }
    }

    /**
     * Fills the header from the launch extras and wires the status dropdown. The header date and
     * month set here are overwritten by initCalendarView right after.
     */
    private fun initViews() {
        attendanceTypes = resources.getStringArray(R.array.attendance_types)
        findViewById<AppCompatTextView>(R.id.employee_name).text =
            intent.getStringExtra("emp_name")
        findViewById<AppCompatTextView>(R.id.emp_code).text =
            getString(R.string.emp_code, intent.getStringExtra("emp_code_ui"))
        findViewById<AppCompatTextView>(R.id.emp_design).text =
            getString(R.string.emp_design, intent.getStringExtra("emp_designation"))
        findViewById<AppCompatTextView>(R.id.current_date).text = SilaUtils.getDisplayDate()
        findViewById<AppCompatTextView>(R.id.calendar_selected_month).text =
            SilaUtils.getCurrentMonth()
        findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = AttendanceSelectionAdapter()
        adapter.seOnItemClick(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The list position becomes the attendance code, except position 6, which maps to
                // ATTENDANCE_STATUS_COMP_OFF. Picking an entry closes the list and brings the save
                // area back.
                attendance = if(position==6)
                AppConstants.ATTENDANCE_STATUS_COMP_OFF
                else
                    position
                changeUI(attendance)
                findViewById<AppCompatTextView>(R.id.attendance_selection_tv).text =
                    attendanceTypes!![position]
                findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).visibility =
                    View.GONE
                findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_drop_down,
                    0
                )
                findViewById<RelativeLayout>(R.id.save_attendance_parent_rl).visibility =
                    View.VISIBLE
            }
        })
        adapter.setData(attendanceTypes)
        findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).adapter = adapter
        // The dropdown toggles only at position 3 and only while nothing is saved; otherwise a tap
        // does nothing. Opening the list hides the save area, so the list and the save icon never
        // show together.
        findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setOnClickListener {
            if (CALENDAR_SELECTED_POSITION == 3) {
                if (savedAttendance == -1) {
                    if (findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).visibility == View.VISIBLE) {
                        findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_drop_down,
                            0
                        )
                        findViewById<RelativeLayout>(R.id.save_attendance_parent_rl).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.attendance_selection_tv).setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_up_arrow,
                            0
                        )
                        findViewById<RecyclerView>(R.id.attendance_selection_recycler_view).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.save_attendance_parent_rl).visibility =
                            View.GONE
                    }
                }
            }
        }

    }


    /**
     * Long press dispatches on attendanceSelectionStatus and returns true to consume the event.
     * Saves run only at positions 3 and 4, while DONE returns to the caller at any position. The
     * out-time save reuses the in time shown on screen, so changeUI must already have written
     * savedInTime there.
     */
    private fun registerClicks() {
        findViewById<AppCompatTextView>(R.id.save_attendance_icon).setOnLongClickListener {
            if (attendanceSelectionStatus == SAVE_ATTENDANCE_FOR_IN_TIME) {
                if (CALENDAR_SELECTED_POSITION == 3 || CALENDAR_SELECTED_POSITION == 4) {
                    // Spaces are stripped from the display time before it is stored and sent.
                    saveAttendance(SilaUtils.getDisplayTime().replace(" ", ""), "00:00")
                }
            } else if (attendanceSelectionStatus == SAVE_ATTENDANCE_FOR_OUT_TIME) {
                if (CALENDAR_SELECTED_POSITION == 3 || CALENDAR_SELECTED_POSITION == 4) {
                    saveAttendance(
                        findViewById<AppCompatTextView>(
                            R.id.employee_in_time
                        ).text.toString()
                            .replace(" ", ""),
                        SilaUtils.getDisplayTime().replace(" ", "")
                    )
                }
            } else if (attendanceSelectionStatus == SAVE_ATTENDACNE_FOR_ABSENT) {
                if (CALENDAR_SELECTED_POSITION == 3 || CALENDAR_SELECTED_POSITION == 4) {
                    saveAttendance("00:00", "00:00")
                }
            } else if (attendanceSelectionStatus == DONE) {
                sendAttendanceDetails()
            }
            return@setOnLongClickListener true
        }

        // The back icon behaves like the system back press.
        findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            sendAttendanceDetails()
        }

    }

    /**
     * Returns result code 1 with ":00" appended to each time; for example, 09:15 becomes 09:15:00
     * and an unsaved 00:00 becomes 00:00:00. Without an acknowledged save the activity finishes
     * without setting a result.
     */
    private fun sendAttendanceDetails() {
        if (attendanceChanged) {
            val resultIntent = Intent()
            resultIntent.putExtra("attendance", attendance.toString())
            resultIntent.putExtra("in_time", "${savedInTime}:00")
            resultIntent.putExtra("out_time", "${savedOutTime}:00")
            setResult(1, resultIntent)
        }
        finish()
    }


    /**
     * Commits the chosen status and times to the saved fields first, so the confirmation and
     * changeUI see them when the presenter replies. The save date is SELECTED_DATE at position 4
     * and SilaUtils.getDateFormatForServer() otherwise.
     */
    private fun saveAttendance(inTime: String, outTime: String) {
        savedAttendance = attendance
        savedInTime = inTime
        savedOutTime = outTime
        // With no loaded employee nothing is written, but the saved fields above have already
        // changed.
        if (employee != null) {
            val selectedDate: String
            selectedDate = if (CALENDAR_SELECTED_POSITION == 4) {
                SELECTED_DATE
            } else {
                SilaUtils.getDateFormatForServer()
            }
            // The Employee is updated in place, so the local store and later syncStatus reads in
            // changeUI work on these values.
            employee!!.time_in = inTime.replace(" ", "")
            employee!!.time_out = outTime.replace(" ", "")
            employee!!.attendance = attendance.toString()
            // Online: the local copy is written without an alert, then the server call follows,
            // and its acknowledgement shows the dialog. The site_id and user_id preferences must
            // parse as integers or NumberFormatException is thrown.
            if (SilaUtils.isInternetConnectionAvailable(context = this)) {
                isOffline = false
                mPresenter.saveOfflineAttendanceForEmployee(
                    context = this,
                    employee = employee!!,
                    date = selectedDate,
                    showAlert = false
                )
                mPresenter.saveAttendanceForEmployee(
                    authToken = SharedPreferenceUtils.readString(
                        this,
                        "auth_token"
                    ),
                    siteId = Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            this,
                            "site_id"
                        )
                    ),
                    date = selectedDate,
                    empId = employee!!.employee_id,
                    empSiteId = employee!!.employee_site_id,
                    attendance = attendance,
                    inTime = inTime.replace(" ", ""),
                    outTime = outTime.replace(" ", ""),
                    userId = Integer.parseInt(
                        SharedPreferenceUtils.readString(
                            this,
                            "user_id"
                        )
                    )
                )
            } else {
                // Offline: a SyncData job is scheduled unless the "syncing_process" flag is set,
                // and the local save shows its own alert.
                isOffline = true
                if (!SharedPreferenceUtils.readBoolean(context = this, "syncing_process")) {
                    SyncData(this).scheduleJob()
                }
                mPresenter.saveOfflineAttendanceForEmployee(
                    context = this,
                    employee = employee!!,
                    date = selectedDate,
                    showAlert = true
                )
            }

        }
    }

    /**
     * Returns the result the same way as the back icon instead of the default back handling.
     */
    override fun onBackPressed() {
        sendAttendanceDetails()
    }


    /**
     * Sets the time rows and the save icon for a status code. Codes without times hide both rows
     * and select a no-time save. Present codes reset both rows to placeholders and expect an in
     * time.
     */
    private fun changeUI(attendanceCode: Int) {
        if ((attendanceCode == AppConstants.ATTENDANCE_STATUS_ABSENT) or (attendanceCode == AppConstants.ATTENDANCE_STATUS_WEEK_OFF) or
            (attendanceCode == AppConstants.ATTENDANCE_STATUS_HOLIDAY) or (attendanceCode == AppConstants.ATTENDANCE_STATUS_COMP_OFF)) {
            findViewById<LinearLayout>(R.id.in_time_parent_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.out_time_parent_ll).visibility = View.GONE
            attendanceSelectionStatus = SAVE_ATTENDACNE_FOR_ABSENT
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setBackgroundResource(
                R.drawable.ic_save_icon
            )
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).text = getString(R.string.save)
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_white
                )
            )
        } else if ((attendanceCode == AppConstants.ATTENDANCE_STATUS_PRESENT) or (attendanceCode == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY) or
            (attendanceCode == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF)) {
            // The placeholders are reset on every call, so saved times must be written back after
            // this, as the branch below does.
            findViewById<AppCompatTextView>(R.id.employee_in_time).text = "- - : - -"
            findViewById<AppCompatTextView>(R.id.employee_out_time).text = "- - : - -"
            findViewById<LinearLayout>(R.id.in_time_parent_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.out_time_parent_ll).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setBackgroundResource(
                R.drawable.ic_attendance_in
            )
            findViewById<AppCompatTextView>(R.id.employee_in_time_saved).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.employee_out_time_saved).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).text = ""
            attendanceSelectionStatus = SAVE_ATTENDANCE_FOR_IN_TIME
        }

        // Code equal to savedAttendance: the icon becomes Done, then for present codes the saved
        // times step it back. Example: savedInTime 09:15 with savedOutTime 00:00 ends at
        // SAVE_ATTENDANCE_FOR_OUT_TIME; adding an out time of 18:00 ends at DONE.
        if (savedAttendance == attendanceCode) {
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setBackgroundResource(
                R.drawable.ic_save_icon
            )
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).text = getString(R.string.done)
            findViewById<AppCompatTextView>(R.id.save_attendance_icon).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_white
                )
            )
            attendanceSelectionStatus = DONE
            if ((savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT) or (savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY) or
                (savedAttendance == AppConstants.ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF)) {
                if (savedInTime != "00:00") {
                    findViewById<AppCompatTextView>(R.id.employee_in_time).text = savedInTime
                    findViewById<AppCompatTextView>(R.id.employee_in_time_saved).visibility =
                        View.VISIBLE
                    // Offline labels follow syncStatus: 0 shows Saved Locally and 2 shows Saved To
                    // Server; any other value leaves the previous text.
                    if (isOffline) {
                        if (employee!!.syncStatus == 0) {
                            findViewById<AppCompatTextView>(R.id.employee_in_time_saved).text =
                                "Saved Locally"
                        } else if (employee!!.syncStatus == 2) {
                            findViewById<AppCompatTextView>(R.id.employee_in_time_saved).text =
                                "Saved To Server"
                        }
                    } else {
                        findViewById<AppCompatTextView>(R.id.employee_in_time_saved).text =
                            "Saved To Server"
                    }
                    attendanceSelectionStatus = SAVE_ATTENDANCE_FOR_OUT_TIME
                    findViewById<AppCompatTextView>(R.id.save_attendance_icon).setBackgroundResource(
                        R.drawable.ic_attendance_out
                    )
                    findViewById<AppCompatTextView>(R.id.save_attendance_icon).text = ""
                    findViewById<LinearLayout>(R.id.out_time_parent_ll).visibility = View.VISIBLE
                }
                // A saved out time completes the record and overrides the out-time state set just
                // above.
                if (savedOutTime != "00:00") {
                    findViewById<AppCompatTextView>(R.id.save_attendance_icon).setBackgroundResource(
                        R.drawable.ic_save_icon
                    )
                    findViewById<AppCompatTextView>(R.id.save_attendance_icon).text =
                        getString(R.string.done)
                    findViewById<AppCompatTextView>(R.id.employee_out_time).text = savedOutTime
                    findViewById<AppCompatTextView>(R.id.employee_out_time).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.employee_out_time_saved).visibility =
                        View.VISIBLE
                    if (isOffline) {
                        if (employee!!.syncStatus == 0) {
                            findViewById<AppCompatTextView>(R.id.employee_out_time_saved).text =
                                "Saved Locally"
                        } else if (employee!!.syncStatus == 2) {
                            findViewById<AppCompatTextView>(R.id.employee_out_time_saved).text =
                                "Saved To Server"
                        }
                    } else {
                        findViewById<AppCompatTextView>(R.id.employee_out_time_saved).text =
                            "Saved To Server"
                    }
                    attendanceSelectionStatus = DONE
                }
            }
        }
    }

    /**
     * General message dialog that back and outside taps cannot cancel. Its OK only dismisses it,
     * unlike showLocationAlertDialog, whose OK closes the activity.
     */
    private fun showAlertDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        val alert = builder.create()
        alert.setTitle(getString(R.string.app_name).uppercase(Locale.getDefault()))
        alert.setMessage(message)
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.button_ok)
        ) { dialog, which -> alert.dismiss() }
        alert.show()
    }

    /**
     * Calendar tap: fetches the tapped date from the server, then refreshes the header and
     * SELECTED_DATE. The fetch reads datesList directly, so updating SELECTED_DATE afterwards does
     * not affect it.
     */
    override fun onItemClick(view: View, position: Int) {
        CALENDAR_SELECTED_POSITION = position
        getAttendanceDetails()
        findViewById<AppCompatTextView>(R.id.current_date).text =
            datesList!![CALENDAR_SELECTED_POSITION].nameOfMonth + " -" + datesList!![CALENDAR_SELECTED_POSITION]
                .dayOfMonth + "-" + datesList!![CALENDAR_SELECTED_POSITION].year
        SELECTED_DATE =
            datesList!![CALENDAR_SELECTED_POSITION].year.toString() + "-" + datesList!![CALENDAR_SELECTED_POSITION].numOfMonth + "-" + datesList!![CALENDAR_SELECTED_POSITION]
                .dayOfMonth
        findViewById<AppCompatTextView>(R.id.calendar_selected_month).text =
            datesList!![CALENDAR_SELECTED_POSITION].nameOfMonth

    }

    /**
     * Server request for the shown date with " 00:00:00" appended. The employee comes from the
     * "emp_code" extra and the designation from "designation_id", both defaulting to 0.
     */
    private fun getAttendanceDetails() {
        val currentDate = datesList!![CALENDAR_SELECTED_POSITION]
        val accessToken = SharedPreferenceUtils.readString(this, "auth_token")
        val siteId = SharedPreferenceUtils.readString(this, "site_id")
        mPresenter.getEmployeeAttendance(
            authToken = accessToken,
            siteId = Integer.parseInt(siteId),
            date = currentDate.year.toString() + "-" + currentDate.numOfMonth + "-" + currentDate.dayOfMonth + " 00:00:00",
            empId = intent.getIntExtra("emp_code", 0),
            userId = Integer.parseInt(
                SharedPreferenceUtils.readString(
                    this,
                    "user_id"
                )
            ),
            designationId = intent.getIntExtra("designation_id", 0)


        )

    }

    //location tracking code starts

    /**
     * Watches the location providers: restarts location updates when GPS is turned on and
     * warns the user when it is turned off.
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs on every provider change while registered. GPS on dismisses any location alert and
        // restarts updates; GPS off shows the location-off alert, whose OK ends the activity.
        override fun onReceive(context: Context?, intent: Intent?) {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (mAlertDialog != null) {
                    if (mAlertDialog!!.isShowing()) {
                        mAlertDialog?.dismiss()
                    }
                }
                startLocationUpdates()
            } else {
                showLocationAlertDialog(getString(R.string.location_off_message))
            }
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    @Synchronized
    private fun buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient")
        // This activity is passed as both listeners, so onConnected or onConnectionFailed follows
        // the connect() call in onStart.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        // Must follow the client build, because it goes on to startLocationUpdates, which uses
        // both the client and the request.
        createLocationRequest()
    }

    /**
     * Sets up a high accuracy location request, reads the stored site location and radius
     * and then starts requesting location updates.
     */
    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest!!.interval = UPDATE_INTERVAL_IN_MILLISECONDS

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest!!.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Site coordinates and radius come from preferences. The radius is read again so that a
        // value changed since onCreate is used.
        val siteLatitude = SharedPreferenceUtils.readDouble(
            this,
            "site_latitude"
        )
        val siteLongitude = SharedPreferenceUtils.readDouble(
            this,
            "site_longitude"
        )
        SITE_RADIUS =
            SharedPreferenceUtils.readFloat(
                this, "site_radius"
            )
        Log.i(TAG, "site latitude:::::$siteLatitude")
        Log.i(TAG, "site longitude:::::$siteLongitude")
        Log.i(TAG, "site radius is:::::$SITE_RADIUS")
        mSiteLocation.latitude = siteLatitude
        mSiteLocation.longitude = siteLongitude
        startUpdatesButtonHandler()
    }

    /**
     * Starts location updates, asking for the location permission first where needed. Does
     * nothing if updates have already been requested.
     */
    private fun startUpdatesButtonHandler() {
        // Without Play services the error dialog is shown and nothing is requested.
        if (!isPlayServicesAvailable(this)) {
            return
        }
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true
            // The flag is already set before the permission prompt, so a second call while the
            // prompt is open is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // No runtime permissions before Marshmallow
                startLocationUpdates()
            } else {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    ) {
                        showRationaleDialog()
                    } else {

                        // No explanation needed; request the permission
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ),
                            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                        )

                        // PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    }
                } else {
                    startLocationUpdates()
                }
            }
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private fun startLocationUpdates() {
        Log.i(TAG, "startLocationUpdates")
        // Checks the device location settings for this request before asking for updates.
        // RESOLUTION_REQUIRED opens the system dialog answered in onActivityResult. SUCCESS
        // requests fused updates only if fine location is granted; other status codes do nothing.
        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
        val result =
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
        result.setResultCallback(ResultCallback<LocationSettingsResult> { locationSettingsResult ->
            val status: Status = locationSettingsResult.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // A SendIntentException leaves updates unstarted with no alert shown.
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
                LocationSettingsStatusCodes.SUCCESS -> if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient,
                        mLocationRequest,
                        this
                    )
                }
            }
        })
    }

    /**
     * Checks whether the current location lies within the site radius.
     */
    private fun updateLocation() {
        // A null last location, for instance when no recent fix exists, is reported as a fetch
        // problem, and that alert's OK ends the activity.
        if ((mCurrentLocation == null)) {
            showLocationAlertDialog(getString(R.string.location_fetch_problem))
            return
        }

        //compute distance
        val distance = mSiteLocation.distanceTo(mCurrentLocation)
        Log.i(TAG, "distance is:::::$distance")
        Log.i(TAG, "latitude:::::" + mCurrentLocation!!.latitude)
        Log.i(TAG, "longitude:::::" + mCurrentLocation!!.longitude)
        Log.i(TAG, "site radius is:::::$SITE_RADIUS")
        // Inside means strictly less than the radius. Example: with radius 30, a distance of 29.5
        // passes, while 30.0 shows the out-of-site alert.
        if (distance < SITE_RADIUS) {
            // The provider receiver is registered once, on the first inside check, and the flag
            // lets stopLocationUpdates unregister it.
            if (!mRequestLocationProviderUpdates) {
                val intentFilter = IntentFilter()
                intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                registerReceiver(broadCastReceiver, intentFilter)
                mRequestLocationProviderUpdates = true
            }
            // Attendance loads only while no record is held; later passes, such as after a
            // reconnect, skip the load.
            if (employee == null) {
                getAttendanceDetails()
            }
        } else {
            showLocationAlertDialog(getString(R.string.out_of_site_region))
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected fun stopLocationUpdates() {
        // Dereferences mGoogleApiClient with !!, so it needs the client to be built. Updates are
        // removed only while the client is connected, but the receiver is unregistered regardless.
        Log.i(TAG, "stopLocationUpdates")
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        if (mGoogleApiClient!!.isConnected()) {
            LocationServices.FusedLocationApi
                .removeLocationUpdates(mGoogleApiClient, this)
        }
        if (mRequestLocationProviderUpdates) {
            //unregister the receiver which was enabled to check location off and on.
            unregisterReceiver(broadCastReceiver)
            mRequestLocationProviderUpdates = false
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Granted starts updates. Refused with no rationale left clears the request flag and shows
        // an alert that ends the activity; otherwise the rationale is shown again.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    mRequestingLocationUpdates = false
                    showLocationAlertDialog(getString(R.string.permission_denied_explanation))
                } else {
                    showRationaleDialog()
                }
            }
        }
    }

    /**
     * OK asks for the permission again; Cancel stops updates and closes the activity. The dialog
     * cannot be cancelled, so one of the two must be chosen.
     */
    private fun showRationaleDialog() {
        AlertDialog.Builder(this)
            .setPositiveButton(
                getString(R.string.button_ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        ActivityCompat.requestPermissions(
                            this@EditAttendanceActivity,
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ),
                            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                        )
                    }
                })
            .setNegativeButton(
                getString(R.string.button_cancel), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        stopLocationUpdates()
                        finish()
                    }
                })
            .setCancelable(false)
            .setMessage(getString(R.string.permission_rationale))
            .show()
    }

    /**
     * Callback received when a user enables location settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK after the settings dialog retries startLocationUpdates; RESULT_CANCELED shows
        // the location-off alert.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showLocationAlertDialog(getString(R.string.location_off_message))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The client exists only when onCreate took the location path, so this connect and the
        // stop in onStop are skipped otherwise.
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    override fun onStop() {
        if (mGoogleApiClient != null) {
            // Stops updates and unregisters the receiver before disconnecting; onStart reconnects
            // when the activity returns.
            stopLocationUpdates()
            mGoogleApiClient!!.disconnect()
        }
        super.onStop()
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    override fun onConnected(connectionHint: Bundle?) {
        Log.i(TAG, "onConnected")
        // Without fine location permission nothing happens here; the permission flow starts
        // updates itself once it is granted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Only the first fix is read here. Once mCurrentLocation is set, onLocationChanged handles
        // every later update, and a reconnect after onStop only starts the updates and the GPS
        // receiver again.
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient
            )
            updateLocation()
        } else {
            startLocationUpdates()
            updateLocation()
        }

    }

    /**
     * After the first fix, later fixes only raise an alert when beyond the radius. A distance
     * exactly equal to the radius raises nothing here, while updateLocation counts it as outside.
     */
    override fun onLocationChanged(location: Location) {
        Log.i(TAG, "onLocationChanged")
        if (mCurrentLocation == null) {
            mCurrentLocation = location
            updateLocation()
        } else {
            val distanceTo = mSiteLocation.distanceTo(location)
            if (distanceTo > SITE_RADIUS) {
                showLocationAlertDialog(getString(R.string.out_of_site_region))
            }
        }
    }

    /**
     * Reconnects when the connection to Google Play services is suspended.
     *
     * @param cause
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.i(TAG, "Connection suspended")
        // Reconnecting calls onConnected again, which restarts updates once a location is known.
        mGoogleApiClient!!.connect()
    }

    /**
     * Logs the error code when connecting to Google Play services fails.
     *
     * @param connectionResult
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Only logs. On this path attendance is loaded from updateLocation, so it stays unloaded
        // unless a calendar date is tapped.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    /**
     * Shows at most one location alert; a new message is dropped while one is showing, and nothing
     * is shown once the activity is finishing. OK stops updates and finishes the activity, so
     * every location alert ends the screen.
     */
    private fun showLocationAlertDialog(message: String) {
        if (mAlertDialog != null) {
            if (mAlertDialog!!.isShowing) {
                return
            }
        }
        mAlertDialog = AlertDialog.Builder(this).create()
        if (mAlertDialog != null) {
            mAlertDialog!!.setTitle(getString(R.string.app_name).uppercase(Locale.getDefault()))
        }
        if (mAlertDialog != null) {
            mAlertDialog!!.setMessage(message)
        }
        if (mAlertDialog != null) {
            mAlertDialog!!.setCancelable(false)
        }
        if (mAlertDialog != null) {
            mAlertDialog!!.setCanceledOnTouchOutside(false)
        }
        if (mAlertDialog != null) {
            mAlertDialog!!.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.button_ok)
            ) { dialog, which ->
                stopLocationUpdates()
                finish()
            }
        }
        if (!isFinishing() && (mAlertDialog?.isShowing == false)) {
            mAlertDialog?.show()
        }
    }


    companion object {

        /**
         * Log tag for every location message in this class.
         */
        protected val TAG = "location-updates-sample"

        /**
         * The desired interval for location updates. Inexact. Updates may be more or less frequent.
         */
        val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000

        /**
         * The fastest rate for active location updates. Updates will never be more frequent
         * than this value.
         */
        val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2

        /**
         * Request code matched in onRequestPermissionsResult.
         */
        private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1


        /**
         * Request code passed to startResolutionForResult and matched in onActivityResult.
         */
        private val REQUEST_CHECK_SETTINGS = 10
        /**
         * Checks whether Google Play services are available and shows an error dialog if not.
         *
         * @param context Context.
         * @return boolean play services availability.
         */
        fun isPlayServicesAvailable(context: Context): Boolean {
            val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            // Any result other than SUCCESS counts as unavailable.
            val resultCode: Int = apiAvailability.isGooglePlayServicesAvailable(context)
            if (resultCode != ConnectionResult.SUCCESS) {
                // The context is cast to Activity for the error dialog, so a non-Activity context
                // throws ClassCastException.
                val dialog: Dialog? = apiAvailability.getErrorDialog(
                    context as Activity, resultCode,
                    2
                )
                // getErrorDialog can return null when no dialog applies; false is returned either
                // way.
                if (dialog != null) {
                    dialog.show()
                }
                return false
            }
            return true
        }
    }


    //location tracking code ends

}
