package com.calrario.control.screens

import android.content.Context
import android.content.SharedPreferences
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * There is no default: reading this without a provider throws, so callers must be wrapped in one.
 */
val LocalAppContext: ProvidableCompositionLocal<AppContext> = compositionLocalOf { 
    error("AppContext not provided") 
}

/** What the screens and the service share: the app's Context, the "s" preferences and the runtime log. */
class AppContext(val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("s", Context.MODE_PRIVATE)
    private val logFile = File(context.filesDir, "runtime.log")

    /** Appends "time [source] text" to the log file, which the service's and the screens' lines share. */
    fun log(source: String, text: String) = synchronized(AppContext::class) {
        logFile.appendText("${SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())} [$source] $text\n")
    }

    fun logLines(): List<String> = if (logFile.exists()) logFile.readLines() else emptyList()

    fun clearLog() {
        logFile.delete()
    }

    fun display(): Display =
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
}

@Composable
fun rememberAppContext(): AppContext {
    val context = LocalContext.current
    return remember(context) { AppContext(context.applicationContext) }
}
