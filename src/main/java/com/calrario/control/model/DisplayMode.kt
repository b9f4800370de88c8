/*
 * One supported display mode; rateInt rounds the rate, so 59.94 becomes 60.
 */
package com.calrario.control.model

import kotlin.math.roundToInt

data class DisplayMode(val id: Int, val width: Int, val height: Int, val refreshRate: Float) {
    val rateInt: Int = refreshRate.roundToInt()
}
