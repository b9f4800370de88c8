package com.calrario.control.screens

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * There is no default: reading this without a provider throws, so callers must be wrapped in one.
 */
val LocalAppContext: ProvidableCompositionLocal<AppContext> = compositionLocalOf { 
    error("AppContext not provided") 
}
