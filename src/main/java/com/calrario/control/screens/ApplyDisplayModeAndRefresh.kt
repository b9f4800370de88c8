package com.calrario.control.screens

import androidx.compose.runtime.MutableIntState

import com.calrario.control.model.DisplayMode

import kotlinx.coroutines.delay

// Applies the mode, waits a second, then bumps the trigger so the display data is reloaded.
suspend fun applyDisplayModeAndRefresh(
    displayData: DisplayData,
    mode: DisplayMode,
    appContext: AppContext,
    refreshTrigger: MutableIntState
) {
    applyDisplayMode(displayData.authMode, mode, appContext)
    // The pause gives the new mode time to take effect before the reload reads it back.
    delay(1000L)
    // Incrementing always yields a new value, so observers see a change even when the display data
    // is unchanged.
    refreshTrigger.intValue += 1
}
