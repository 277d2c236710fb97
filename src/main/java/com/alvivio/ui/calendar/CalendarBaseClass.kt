/*
 * Builds the list of Date entries for the calendar from the device clock and the default locale.
 * getFutureDatesFromCurrentDay resets the shared datesList and fills it with the next three days,
 * latest first. It then calls getPastDatesFromCurrentDay to append today and the nine days before
 * it, giving 13 entries from three days ahead back to nine days ago. Weekday and month names come
 * from getDays and getMonths, which rebuild their name tables from Calendar display names on every
 * call.
 */
package com.alvivio.ui.calendar

import com.alvivio.utils.AppConstants
import java.util.Calendar
import java.util.Locale

object CalendarBaseClass {

    /**
     * Number of entries appended by getPastDatesFromCurrentDay, today included.
     */
    private val NUM_OF_DAYS_TO_SHOW         = 10
    private var DAY_IN_ALL_LANGUAGES        : Array<String>?            = null
    private var MONTHS_IN_ALL_LANGUAGES    : Array<String>?            = null
    private var months                      : Map<String, Int>?         = null
    private var days                        : Map<String, Int>?         = null
    private var monthIndex                  : Array<Int>?               = null
    private var dayIndex                    : Array<Int>?               = null
    private var datesList                   : ArrayList<Date>?          = null


    fun getFutureDatesFromCurrentDay(): ArrayList<Date> {
        datesList                             = ArrayList<Date>()
        val calendar                          = Calendar.getInstance(Locale.getDefault())
        // Starts at tomorrow so the future part leaves out today, which the past loop adds.
        calendar.add(Calendar.DAY_OF_MONTH, 1)

        for (i in 0..2) {
            val dateNumber                    = calendar[Calendar.DAY_OF_MONTH]
            val date                          = Date()
            date.dayOfMonth = dateNumber

            // getDays is indexed by DAY_OF_WEEK minus one because Calendar numbers Sunday as 1;
            // the name is lowercased and then its first letter raised, so in an English locale MON
            // becomes Mon.
            val weekDay                       = getDays()[calendar[Calendar.DAY_OF_WEEK] - 1].lowercase(Locale.getDefault())
            val weekDayFirstUp                = Character.toUpperCase(weekDay[0]) // Take the first char and make it Upper case
            val weekDayCapitalized            = weekDayFirstUp + weekDay.substring(1, weekDay.length) //  Add the upper case char to the rest of the weekDay name
            date.dayOfWeek = weekDayCapitalized

            date.nameOfMonth = getMonths()[calendar[Calendar.MONTH]]
            // Calendar months are zero-based, so January is stored here as 1, while getMonths is
            // indexed with the raw value.
            date.numOfMonth = calendar[Calendar.MONTH] + 1
            date.dayStatus = AppConstants.DAY_FUTURE
            date.year = ""+ calendar[Calendar.YEAR]

            datesList!!.add(date)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        // Reversing turns tomorrow, +2, +3 into +3, +2, tomorrow, so the list runs from latest to
        // earliest before the past days are appended after it.
        datesList!!.reverse()
        getPastDatesFromCurrentDay()

        return datesList!!
    }


    /**
     * Relies on datesList already having been created by getFutureDatesFromCurrentDay, its only
     * caller. It starts from today and steps back one day per entry, so today on the 2nd gives the
     * 2nd, the 1st, and then the last days of the previous month.
     */
    private fun getPastDatesFromCurrentDay() {
        val calendar                          = Calendar.getInstance()

        for (i in 0 until NUM_OF_DAYS_TO_SHOW) {
            val dateNumber                    = calendar[Calendar.DAY_OF_MONTH]
            val date                          = Date()
            date.dayOfMonth = dateNumber

            val weekDay                       = getDays()[calendar[Calendar.DAY_OF_WEEK] - 1].lowercase(Locale.getDefault())
            val weekDayFirstUp                = Character.toUpperCase(weekDay[0])
            val weekDayCapitalized            = weekDayFirstUp + weekDay.substring(1, weekDay.length)
            date.dayOfWeek = weekDayCapitalized

            date.nameOfMonth = getMonths()[calendar[Calendar.MONTH]]
            date.year = ""+ calendar[Calendar.YEAR]
            date.numOfMonth = calendar[Calendar.MONTH] + 1
            date.dayStatus = AppConstants.DAY_PAST

            datesList!!.add(date)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }

    }

    fun getMonths(): Array<String> {
        months                = Calendar.getInstance().getDisplayNames(Calendar.MONTH, Calendar.SHORT_FORMAT, Locale.getDefault())
        // getDisplayNames maps each short name to its Calendar.MONTH value; values and keys are
        // read from the same map, so position i pairs a name with its number.
        monthIndex            = months!!.values.toTypedArray()
        MONTHS_IN_ALL_LANGUAGES    =  months!!.keys.toTypedArray()

        val months                            = arrayOfNulls<String>(12)
        for (i in 0..11) {
            // Places each name at its zero-based month number, so a name mapped to 2 lands at
            // index 2, the slot read for March.
            months[monthIndex!![i]] = MONTHS_IN_ALL_LANGUAGES!![i]
        }

        return months as Array<String>
    }

    fun getDays(): Array<String> {
        days                  = Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT_FORMAT, Locale.getDefault())
        dayIndex              = days!!.values.toTypedArray()
        DAY_IN_ALL_LANGUAGES       = days!!.keys.toTypedArray()

        val day                               = arrayOfNulls<String>(7)
        for (i in 0..6) {
            // DAY_OF_WEEK values run from 1 to 7, so subtracting one puts Sunday at index 0; names
            // are stored uppercased.
            day[dayIndex!![i] - 1] = DAY_IN_ALL_LANGUAGES!![i].uppercase(Locale.getDefault())
        }

        return day as Array<String>
    }
}
