/*
 * Reads the display's modes and applies one, either through a root shell call or by writing the
 * system refresh-rate settings, and builds the display-mode and settings tabs on top.
 * loadDisplayData is also used by the app config screen and the accessibility service, and
 * applyDisplayMode logs each attempt and turns any failure into a log line. The display tab
 * reloads its data whenever its refresh trigger changes. The settings tab checks for root once in
 * the background and saves each choice to prefs.
 */
package com.calrario.control.screens

import android.content.SharedPreferences
import android.provider.Settings
import android.view.Display
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrario.control.model.DisplayMode
import com.calrario.control.service.DisplayModeRateComparator
import com.calrario.control.service.setCustomAppRefresh
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Uses the physical pixel size of the mode.
 */
private fun Display.Mode.toDisplayMode() = DisplayMode(modeId, physicalWidth, physicalHeight, refreshRate)

/** The display's current mode and its supported modes grouped by "WxH", each group sorted by rate. */
fun loadDisplayData(appContext: AppContext): DisplayData {
    val display = appContext.display()
    // groupBy keeps resolutions in first-seen order, and each group is then ordered with
    // DisplayModeRateComparator.
    val groups = display.supportedModes.map { it.toDisplayMode() }
        .groupBy { "${it.width}x${it.height}" }
        .map { (resolution, modes) -> resolution to modes.sortedWith(DisplayModeRateComparator()) }
    // The auth mode defaults to "system" when it has never been set.
    return DisplayData(display.mode.toDisplayMode(), appContext.prefs.getString("auth_mode", "system")!!, groups)
}

/** Runs [command] as root off the main thread and returns its exit status. */
suspend fun runAsRoot(command: String): Int = withContext(Dispatchers.IO) {
    // stderr is merged into stdout and read to the end before waiting, so the process cannot stall
    // on a full output pipe.
    val process = ProcessBuilder("su", "-c", command).redirectErrorStream(true).start()
    process.inputStream.readBytes()
    // The exit status is returned as is, and callers treat 0 as success.
    process.waitFor()
}

/** Applies [mode] through SurfaceFlinger ("root") or the system refresh-rate settings; logs the try and its outcome. */
suspend fun applyDisplayMode(authMode: String, mode: DisplayMode, appContext: AppContext) {
    // Built once, so the apply, applied and failed lines name the same mode.
    val what = "${mode.width}x${mode.height} ${mode.rateInt}Hz (id ${mode.id}, $authMode)"
    appContext.log("DisplayMode", "apply $what")
    try {
        if (authMode == "root") {
            // Sends the mode id minus one as the i32 argument, and a non-zero exit becomes an
            // exception through check.
            val status = runAsRoot("service call SurfaceFlinger 1035 i32 ${mode.id - 1}")
            check(status == 0) { "su exited with $status" }
        } else {
            val resolver = appContext.context.contentResolver
            // Both writes must report success, and && skips the min write if the peak write fails;
            // both are set to the same rate.
            check(
                Settings.System.putFloat(resolver, "peak_refresh_rate", mode.refreshRate) &&
                    Settings.System.putFloat(resolver, "min_refresh_rate", mode.refreshRate),
            ) { "Settings.System refused the write" }
        }
        appContext.log("DisplayMode", "applied $what")
    } catch (e: Exception) {
        appContext.log("DisplayMode", "failed $what: ${e.message}")
    }
}

/** Tab 0: the current mode and one card per resolution; a tap applies that mode and reloads. */
@Composable
fun DisplayModeScreen(modifier: Modifier) {
    val appContext = LocalAppContext.current
    // Changing this value changes the remember key below and reloads the display data;
    // applyDisplayModeAndRefresh receives it for that purpose.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    val displayData = remember(refreshTrigger.intValue) { loadDisplayData(appContext) }
    val scope = rememberCoroutineScope()
    val current = displayData.currentMode
    // The 120dp bottom padding lets the last card scroll clear of the bottom bar drawn over the
    // tab.
    LazyColumn(modifier, contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 120.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text(
                if (current == null) "当前模式未知" else "当前 ${current.width}x${current.height} @ ${current.rateInt}Hz",
                Modifier.padding(4.dp),
                style = MiuixTheme.textStyles.title4,
            )
        }
        // Keyed by the resolution string, which groupBy makes unique.
        items(displayData.modeGroups, key = { it.first }) { (resolution, modes) ->
            Card(Modifier.fillMaxWidth()) {
                Text(resolution, Modifier.padding(16.dp), style = MiuixTheme.textStyles.title4)
                modes.forEach { mode ->
                    val isCurrent = mode.id == current?.id
                    Text(
                        if (isCurrent) "${mode.rateInt}Hz ✓" else "${mode.rateInt}Hz",
                        Modifier.fillMaxWidth()
                            .clickable { scope.launch { applyDisplayModeAndRefresh(displayData, mode, appContext, refreshTrigger) } }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        color = if (isCurrent) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onBackground,
                    )
                }
            }
        }
    }
}

/**
 * Falls back to "system" and to off when the keys are missing.
 */
fun loadSettingsData(prefs: SharedPreferences, rootAvailable: Boolean) = SettingsData(
    prefs.getString("auth_mode", "system")!!,
    rootAvailable,
    prefs.getBoolean("custom_app_refresh", false),
)

/** Tab 2: the auth mode (root only where `su -c id` succeeds), the per-app refresh switch and the other screens. */
@Composable
fun SettingsScreen(
    modifier: Modifier,
    onManageApps: () -> Unit,
    onOpenLog: () -> Unit,
    onOpenRefreshRateTest: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    val appContext = LocalAppContext.current
    // Runs once when the screen enters composition and starts false, so Root stays disabled until
    // `su -c id` exits 0; any exception counts as false.
    val rootAvailable by produceState(false) { value = runCatching { runAsRoot("id") == 0 }.getOrDefault(false) }
    // Keyed on rootAvailable, so the settings are read from prefs again when the check finishes;
    // earlier clicks already wrote prefs, so nothing is lost.
    var settings by remember(rootAvailable) { mutableStateOf(loadSettingsData(appContext.prefs, rootAvailable)) }
    // The bottom padding of 120dp keeps the last card above the bottom bar.
    Column(modifier.verticalScroll(rememberScrollState()).padding(12.dp, 12.dp, 12.dp, 120.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(Modifier.fillMaxWidth()) {
            listOf("root" to "Root", "system" to "系统设置").forEach { (mode, title) ->
                BasicComponent(
                    title = title,
                    summary = if (mode == "root" && !settings.rootAvailable) "未检测到 Root" else null,
                    enabled = mode != "root" || settings.rootAvailable,
                    rightActions = { if (settings.authMode == mode) Text("✓", color = MiuixTheme.colorScheme.primary) },
                    onClick = {
                        appContext.prefs.edit().putString("auth_mode", mode).apply()
                        settings = settings.copy(authMode = mode)
                    },
                )
            }
            BasicComponent(
                title = "自定义应用刷新率",
                summary = if (settings.customAppRefresh) "已开启" else "已关闭",
                onClick = {
                    setCustomAppRefresh(appContext.context, !settings.customAppRefresh)
                    settings = settings.copy(customAppRefresh = !settings.customAppRefresh)
                },
            )
        }
        Card(Modifier.fillMaxWidth()) {
            BasicComponent(title = "应用列表", onClick = onManageApps)
            BasicComponent(title = "运行日志", onClick = onOpenLog)
            BasicComponent(title = "刷新率测试", onClick = onOpenRefreshRateTest)
            BasicComponent(title = "关于", onClick = onOpenAbout)
        }
    }
}
