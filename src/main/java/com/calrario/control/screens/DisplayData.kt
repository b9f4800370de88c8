/*
 * Bundles the possibly null current mode, the authMode string that applyDisplayModeAndRefresh
 * passes on, and modes grouped under string keys.
 */
package com.calrario.control.screens

import com.calrario.control.model.DisplayMode

data class DisplayData(
    val currentMode: DisplayMode?,
    val authMode: String,
    val modeGroups: List<Pair<String, List<DisplayMode>>>
)
