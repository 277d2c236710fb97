/*
 * Fetches the checklist behind a link and decides whether to show a start card for it or only a
 * toast. onViewCreated hands the link from the arguments and the stored auth_token to the
 * presenter, which calls back showAssignedChecklist. That method requires the checklist date to be
 * today, asks SilaUtils.isValidateToFill whether filling is allowed now, and compares the stored
 * site code before it fills the labels and wires the start button. Slot times run from start_time
 * to end_time in steps of frequency hours; getScheduleTimeinMillis places each HH:mm on today's
 * date so it can be compared with the current time.
 */
@file:JvmName("ChecklistStartFragmentKt")

package com.alvivio.ui.checklist

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.alvivio.R
import com.alvivio.model.ChecklistBaseResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import com.alvivio.model.ChecklistResponse

/**
 * DATE_FORMATE parses the checklist date in isTodayDate and TIME_FORMATE formats slot times;
 * because of the JvmName above, Java code sees them as members of ChecklistStartFragmentKt.
 */
const val DATE_FORMATE = "yyyy-MM-dd"
const val TIME_FORMATE = "HH:mm"

class ChecklistStartFragment() :
    BaseMvpFragment<ChecklistStartContract.View, ChecklistStartPresenter>(),
    ChecklistStartContract.View {

    /** The link is kept in the arguments, so that a fragment the system recreates has it too. */
    constructor(checklistApi: String) : this() {
        arguments = Bundle().apply { putString("checklist_api", checklistApi) }
    }

    /**
     * Throws when the fragment has no arguments (requireArguments) or no link under this key (the
     * !!).
     */
    private val checklistApi: String get() = requireArguments().getString("checklist_api")!!

    override var mPresenter: ChecklistStartPresenter = ChecklistStartPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_checklist_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so coming back to this fragment fetches the checklist
        // again.
        mPresenter.getAssignedChecklist(checklistApi, SharedPreferenceUtils.readString(requireContext(),
                "auth_token"))
    }

    /**
     * Left empty; the presenter's offline path reports through showAssignedChecklist instead.
     */
    override fun showOfflineData() {
    }

    /**
     * Order of checks: a missing or non-today date ends with a toast; otherwise the next-slot text
     * is worked out first, because only the branch where filling is not allowed uses it; an
     * allowed checklist from another site sends the user back to QrHomeFragment.
     */
    override fun showAssignedChecklist(checklistResponse: ChecklistBaseResponse) {
        var sceduledTimeText = ""
        // isNullOrEmpty short-circuits, so isTodayDate is never given an empty date.
        if (checklistResponse.data.date.isNullOrEmpty() || !isTodayDate(checklistResponse.data.date)) {
            Toast.makeText(requireActivity(), "Schedule not available", Toast.LENGTH_LONG).show()
        } else {
            if (!(checklistResponse.data.start_date.isNullOrEmpty())) {
                // Stays empty when start_date is missing, which makes the toast below say no next
                // schedule.
                sceduledTimeText = getSheduleTimmingsText(checklistResponse.data)
            }
            if (SilaUtils.isValidateToFill(requireContext(),
                    checklistResponse.data.last_submited,
                    checklistResponse.data.date,
                    checklistResponse.data.start_time,
                    checklistResponse.data.end_time,
                    checklistResponse.data.frequency
                )
            ) {
                if (SharedPreferenceUtils.readString(requireContext(),
                        "site_code") == checklistResponse.data.site_code
                ) {
                    // Inside apply the names resolve to fields of data, and this is the data
                    // object handed to setListeners.
                    checklistResponse.data.apply {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_checklist_name).text =
                            checklist_name
                        requireView().findViewById<AppCompatTextView>(R.id.tv_site_name).text = site_name
                        requireView().findViewById<AppCompatTextView>(R.id.tv_sub_site_name).text =
                            sub_location_name
                        setListeners(this)
                        // This is the only place the card is made visible; every other branch
                        // leaves it as the layout sets it.
                        requireView().findViewById<RelativeLayout>(R.id.rl_checklist).visibility = View.VISIBLE
                        if (!(checklistResponse.data.start_date.isNullOrEmpty())) {
                            getSheduleTimmings(checklistResponse.data)
                        }
                    }
                } else {
                    (requireActivity() as HomeActivity).replaceContainer(QrHomeFragment())
                    Toast.makeText(requireContext(), getString(R.string.site_not_assigned), Toast.LENGTH_LONG).show()
                }
            } else {
                // The text is empty when start_date was missing, when now is past end_time, or
                // when the current slot is the last of the day.
                if (!sceduledTimeText.isNullOrEmpty()) {
                    Toast.makeText(requireContext(), "Next schedule at $sceduledTimeText", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(requireContext(), "Next schedule not available", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Parses the date at midnight in the default time zone; DateUtils.isToday then checks that
     * instant against the current day. A malformed date makes parse throw ParseException.
     */
    private fun isTodayDate(date: String): Boolean {
        val sdf = SimpleDateFormat(DATE_FORMATE, Locale.getDefault())
        val dateMillis = sdf.parse(date).time
        return DateUtils.isToday(dateMillis)
    }

    /**
     * Each question's answer, comment, image and ticket flag are cleared before ChecklistFragment
     * receives this same object, so a response reused from an earlier run starts blank.
     */
    private fun setListeners(checklistResponse: ChecklistResponse) {
        requireView().findViewById<AppCompatTextView>(R.id.bt_start).setOnClickListener {
            checklistResponse.question_data.forEach {
                it.answer = ""
                it.comment = ""
                it.capture_image = ""
                it.isTicketCreated = false
            }
            parentActivity.addHomeFragment(ChecklistFragment(checklistResponse))
        }
    }

    /**
     * substring(0, 5) keeps the HH:mm part of a longer time such as "08:00:00" and throws on
     * anything shorter than five characters. Three cases set the labels: now inside the window on
     * the checklist's day, now before start on that day, and now past end on any day; in every
     * other case the labels keep their text. Only DAY_OF_MONTH is compared, not month or year.
     */
    private fun getSheduleTimmings(checklistData: ChecklistResponse) {
        val startTime = checklistData.start_time.substring(0, 5)
        val endTime = checklistData.end_time.substring(0, 5)
        val freq = checklistData.frequency
        val date = checklistData.date
        var timeCurrentFrequencyList = ArrayList<String>()


        val cal = Calendar.getInstance()         // creates calendar
        if (date.isNullOrEmpty()) {
            Toast.makeText(requireActivity(), "Schedule not available", Toast.LENGTH_LONG).show()
            parentActivity.changeHomeFragment(QrHomeFragment())
            return
        }

        val calDate = Calendar.getInstance()
        // Built without a Locale, so it uses the default locale.
        val parsedDate = SimpleDateFormat("yyyy-MM-dd").parse(date).time
        calDate.timeInMillis = parsedDate
        // Both ends fall on today's date, so they compare directly with cal.timeInMillis.
        var startDateAndTime = getScheduleTimeinMillis(startTime)
        val endDateAndTime = getScheduleTimeinMillis(endTime)


        if ((startDateAndTime <= cal.timeInMillis && cal.timeInMillis <= endDateAndTime) && (cal.get(Calendar.DAY_OF_MONTH) == calDate.get(
                Calendar.DAY_OF_MONTH
            ))) {

            // The end is inclusive, and freq is taken as hours. Example: start 08:00, end 14:00,
            // freq 3 gives 08:00, 11:00 and 14:00; a fourth step reaches 17:00, which is past the
            // end, so the loop stops.
            while (startDateAndTime <= endDateAndTime) {
                val scheduleTime = (SimpleDateFormat(TIME_FORMATE, Locale.getDefault()).format(
                    startDateAndTime
                ))
                timeCurrentFrequencyList.add(scheduleTime)
                startDateAndTime += freq * 60 * 60 * 1000
            }
            // The end time is passed so that the last slot still counts as current until end_time.
            setCurrentAndNextScheduleTime(timeCurrentFrequencyList, endDateAndTime)
        } else if (cal.getTimeInMillis() < getScheduleTimeinMillis(startTime) && (cal.get(Calendar.DAY_OF_MONTH) == calDate.get(Calendar.DAY_OF_MONTH))) {
            // The day's window has not opened yet, so the first slot is the next one and nothing
            // is current.
            requireView().findViewById<AppCompatTextView>(R.id.tv_next_shedule).text = startTime
            requireView().findViewById<AppCompatTextView>(R.id.tv_current_shedule).text ="No schedule for this time"
        } else if (cal.getTimeInMillis() > getScheduleTimeinMillis(endTime)) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_next_shedule).text ="No schedule for this time"
            requireView().findViewById<AppCompatTextView>(R.id.tv_current_shedule).text ="No schedule for this time"
        }
    }

    /**
     * Same case analysis as getSheduleTimmings, but it returns the next slot as text and touches
     * no view. It does not check the date for null or empty; its caller only calls it after the
     * date has passed the checks at the top of showAssignedChecklist.
     */
    private fun getSheduleTimmingsText(checklistData: ChecklistResponse): String {
        val startTime = checklistData.start_time.substring(0, 5)
        val endTime = checklistData.end_time.substring(0, 5)
        val freq = checklistData.frequency
        val date = checklistData.date
        var nextTime = ""
        var timeCurrentFrequencyList = ArrayList<String>()


        val cal = Calendar.getInstance()         // creates calendar
        val calDate = Calendar.getInstance()
        calDate.timeInMillis = SimpleDateFormat("yyyy-MM-dd").parse(date).time
        var startDateAndTime = getScheduleTimeinMillis(startTime)
        val endDateAndTime = getScheduleTimeinMillis(endTime)


        if ((startDateAndTime <= cal.timeInMillis && cal.timeInMillis <= endDateAndTime) && (cal.get(Calendar.DAY_OF_MONTH) == calDate.get(
                Calendar.DAY_OF_MONTH
            ))) {

            while (startDateAndTime <= endDateAndTime) {
                val scheduleTime = (SimpleDateFormat(TIME_FORMATE, Locale.getDefault()).format(
                    startDateAndTime
                ))
                timeCurrentFrequencyList.add(scheduleTime)
                startDateAndTime += freq * 60 * 60 * 1000
            }
            // With slots 08:00, 11:00 and 14:00 at 12:30, the helper matches the 11:00 slot and
            // returns "14:00".
            nextTime = getCurrentAndNextScheduleTimeText(timeCurrentFrequencyList, endDateAndTime)
        } else if (cal.getTimeInMillis() < getScheduleTimeinMillis(startTime) && cal.get(Calendar.DAY_OF_MONTH) == calDate.get(
                Calendar.DAY_OF_MONTH
            )) {
            // Schedule of today not started yet: the first slot is the next one
            nextTime = startTime
        } else if (cal.getTimeInMillis() > getScheduleTimeinMillis(endTime)) {
            // Once end_time has passed there is no next slot today.
            nextTime = ""
        }
        return nextTime
    }


    /**
     * Marks slot i as current when now lies between scheduleTimes[i] and scheduleTimes[i + 1], both
     * ends inclusive. The last slot also matches while now is before endTimeMillis. Example: 09:00
     * to 12:00 with frequency 2 gives 09:00 and 11:00; at 11:30 current is 11:00 and next says
     * none. When no slot matches, the labels stay unchanged.
     */
    private fun setCurrentAndNextScheduleTime(scheduleTimes: ArrayList<String>, endTimeMillis: Long) {
        val cal = Calendar.getInstance()

        for (i in scheduleTimes.indices) {
            val timeRange = scheduleTimes[i]
            val minTime = getScheduleTimeinMillis(timeRange)

            // For the last slot the range collapses to a single minute, so it matches through the
            // end-time clause below; a list with one slot behaves the same way.
            val timeRangeEnd = if (i + 1 <= (scheduleTimes.size - 1)) scheduleTimes[i + 1] else scheduleTimes[i]
            val maxTime = getScheduleTimeinMillis(timeRangeEnd)
            if ((cal.timeInMillis >= minTime && cal.timeInMillis <= maxTime) || (cal.timeInMillis < endTimeMillis && i == scheduleTimes.size - 1)) {
                if (i + 1 <= (scheduleTimes.size - 1)) requireView().findViewById<AppCompatTextView>(R.id.tv_next_shedule).text = scheduleTimes[i + 1]
                else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_next_shedule).text = "No next schedule for today"
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_current_shedule).text = scheduleTimes[i]
                break
            }
        }

    }

    /**
     * Uses the same matching as setCurrentAndNextScheduleTime but returns the next slot. It
     * returns "" when the matching slot is the last one or when nothing matches. Because both ends
     * of a range are inclusive, at exactly 14:00 with slots 08:00, 11:00 and 14:00 the 11:00 range
     * matches first and "14:00" is returned.
     */
    private fun getCurrentAndNextScheduleTimeText(scheduleTimes: ArrayList<String>, endTimeMillis: Long): String {
        val cal = Calendar.getInstance()

        for (i in scheduleTimes.indices) {
            val timeRange = scheduleTimes[i]
            val minTime = getScheduleTimeinMillis(timeRange)

            val timeRangeEnd = if (i + 1 <= (scheduleTimes.size - 1)) scheduleTimes[i + 1] else scheduleTimes[i]
            val maxTime = getScheduleTimeinMillis(timeRangeEnd)
            if ((cal.timeInMillis >= minTime && cal.timeInMillis <= maxTime) || (cal.timeInMillis < endTimeMillis && i == scheduleTimes.size - 1)) {
                if (i + 1 <= (scheduleTimes.size - 1)) return scheduleTimes[i + 1]
                else {
                    return ""
                }
            }
        }
        return ""
    }

    /**
     * Parsing "HH:mm" gives that time on the epoch day in the default zone, with seconds and
     * milliseconds at zero. Copying today's year, month and day onto it turns "09:00" into today
     * at 09:00:00.000.
     */
    private fun getScheduleTimeinMillis(time: String): Long {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

        val currentDate = Calendar.getInstance()
        val reportDate = Calendar.getInstance()
        val parsedTime = sdf.parse(time)
        reportDate.time = parsedTime

        // Set the date to current date.
        reportDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR))
        reportDate.set(Calendar.MONTH, currentDate.get(Calendar.MONTH))
        reportDate.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH))
        return reportDate.timeInMillis
    }
}
