package com.alvivio.utils

import android.text.format.DateUtils
import com.alvivio.model.StartEndDates
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun main(args: Array<String>)
{
    isValidateToFill("2021-05-27 07:39:35");
}


private fun isValidateToFill(last_submited: String?): Boolean {
    val scheduleDateString = "2021-06-09"
    val startTimeString = "06:17:22"
    val endTimeString = "14:10:15"
    val frequencyHour = 1


    val schedules = generateSchedules(scheduleDateString, startTimeString, endTimeString, frequencyHour)

    if (schedules.isEmpty() ) {
        print("There No Schedule Available Now");
        return false;
    }

    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var currentTime = Calendar.getInstance().time

    // The outcome for the slot that holds the current time is returned
    var isAllowed = false
    for (schedule in schedules) {
        if (inRange(currentTime, schedule.startDate,schedule.endDate)) {
            last_submited?.let {
                // A submission made since this slot started counts as already submitted; an
                // unparseable last_submited throws.
                if (!format.parse(it).before(schedule.startDate)) {
                    print("You already submitted for the schedule")
                    isAllowed = false
                }
                else {
                    print("Allowed To Fill Checklist")
                    isAllowed = true
                }
            } ?: kotlin.run {
                // No previous submission
                print("Allowed to Fill Checklist");
                isAllowed = true;
            }
            return isAllowed
        } else {
            print("Schedule is yet to start");
            isAllowed = false
        }
    }
    return isAllowed;
}

private fun generateSchedules(
    scheduleDateString: String?,
    startTimeString: String?,
    endTimeString: String?,
    freqHours: Int
): List<StartEndDates> {
    val schedules: ArrayList<StartEndDates> = ArrayList()
    val scheduleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
    val timeFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val scheduleDate: Date = scheduleDateFormat.parse(scheduleDateString)
    val startTime = timeFormat.parse("$scheduleDateString $startTimeString")
    val endTime = timeFormat.parse("$scheduleDateString $endTimeString")
    // Schedules are built only when scheduleDate is today in the device's time zone; any other
    // date gives an empty list.
    if (DateUtils.isToday(scheduleDate.time)) {
        // The times are read on scheduleDate, so the slots carry that date.
        var startDate = Date(startTime.time)
        // Slot length in milliseconds, 1 hour = 3,600,000. The product is Int arithmetic before
        // toLong, so it wraps for freqHours above 596.
        var frequencyTime: Long = (freqHours * 60 * 60 * 1000).toLong()
        var endDate = Date(startTime.time + frequencyTime)

        // Consecutive slots of freqHours each, while the slot end stays inside the time window
        while (inRange(endDate, startTime, endTime)) {
            // Example: 06:17:22 to 14:10:15 at 1 hour gives 7 slots, the last ending 13:17:22.
            // Zero or negative freqHours gives none.
            schedules.add(StartEndDates(startDate, endDate))
            startDate = endDate
            endDate = Date(endDate.time + frequencyTime)
        }
    }
    return schedules
}


// True when targetTime lies strictly between startTime and endTime
private fun inRange(
    targetTime: Date,
    startTime: Date,
    endTime: Date
): Boolean {
    val localTime = Calendar.getInstance()
    localTime.time = targetTime
    val start = Calendar.getInstance()
    start.time = startTime
    val end = Calendar.getInstance()
    end.time = endTime

    return localTime.after(start) && localTime.before(end)
}
