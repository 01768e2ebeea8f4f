/*
 * Counts how many calendar-month boundaries separate two dates in the default time zone, ignoring
 * the day and the time of day.
 */
package com.dordevan.aquadisko.ext

import java.util.Calendar
import java.util.Date

object DateUtils {

    fun getMonthsBetween(startDate: Date, endDate: Date): Long {

        val startCalendar = Calendar.getInstance()
        startCalendar.time = startDate

        val endCalendar = Calendar.getInstance()
        endCalendar.time = endDate

        val diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)

        // Jan 31 to Feb 1 gives 1, Jan 1 to Jan 31 gives 0, and an end before the start gives a
        // negative count.
        return (diffYear * MONTHS_IN_YEAR + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH)).toLong()
    }
}
