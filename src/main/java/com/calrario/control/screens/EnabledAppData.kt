/*
 * One app's package, label, summary, integer hz value and enabled flag.
 */
package com.calrario.control.screens

data class EnabledAppData(
    val pkg: String,
    val label: String,
    val summary: String,
    val hz: Int,
    val enabled: Boolean
)
