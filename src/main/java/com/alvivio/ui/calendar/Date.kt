/*
 * Plain mutable holder for one calendar day's display fields and status.
 */
package com.alvivio.ui.calendar

class Date {

    var dayOfWeek: String? = null

    var nameOfMonth: String? = null

    var year: String? = null

    var dayStatus: Int = 0

    var isCurrentDay: Boolean? = false
    var dayOfMonth: Int = 0

    var numOfMonth: Int = 0
}
