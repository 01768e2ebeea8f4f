/*
 * Checks that getMonthsBetween counts the month boundaries crossed, with the sign following the
 * order of the arguments.
 */
package com.dordevan.aquadisko.ext

import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Test

class DateUtilsTest {
    @Test
    fun monthsBetweenCountsMonthBoundariesOnly() {
        // Months here are zero-based: 30 November to 1 February crosses three boundaries, as the
        // assertion expects.
        val november = GregorianCalendar(2020, 10, 30).time
        val february = GregorianCalendar(2021, 1, 1).time
        assertEquals(3L, DateUtils.getMonthsBetween(november, february))
        assertEquals(-3L, DateUtils.getMonthsBetween(february, november))
    }
}
