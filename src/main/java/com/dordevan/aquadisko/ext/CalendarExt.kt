/*
 * Holds the months-per-year factor used by the month-difference calculation.
 */
package com.dordevan.aquadisko.ext

const val MONTHS_IN_YEAR = 12
