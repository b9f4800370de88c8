/*
 * Orders display modes by ascending rateInt, so sorting puts the lowest rate first.
 */
package com.calrario.control.service

import com.calrario.control.model.DisplayMode

class DisplayModeRateComparator : Comparator<DisplayMode> {
    override fun compare(a: DisplayMode, b: DisplayMode): Int = compareValues(a.rateInt, b.rateInt)
}
