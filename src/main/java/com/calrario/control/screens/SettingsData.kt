/*
 * Groups the authMode string with the rootAvailable and customAppRefresh flags.
 */
package com.calrario.control.screens

data class SettingsData(
    val authMode: String,
    val rootAvailable: Boolean,
    val customAppRefresh: Boolean
)
