/*
 * Holds one app's name, package name, system-app flag and an optional icon.
 */
package com.calrario.control.screens

import androidx.compose.ui.graphics.painter.Painter

data class AppInfoWithIcon(
    val name: String,
    val packageName: String,
    val systemApp: Boolean,
    val icon: Painter? = null
)
