/*
 * Builds the sub-screens that AppRoot shows on a shared scaffold, along with helpers that read
 * installed apps and per-app entries. Each package's entry uses three preference keys, app_on_,
 * app_hz_ and app_label_. AppConfigScreen's save writes them and loadAppEntry reads them back, so
 * the config screen and the accessibility service see the same values. loadEnabledApps finds
 * packages only by scanning the app_on_ keys. The refresh-rate test measures frame intervals with
 * withFrameNanos and writes its statistics into state that the card reads.
 */
package com.calrario.control.screens

import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.calrario.control.BuildConfig
import com.calrario.control.R
import com.calrario.control.model.AppInfo
import java.util.Locale
import kotlin.math.sqrt
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** A sub-screen: a bar with a back arrow and the title, then the content. */
@Composable
fun SubScreenScaffold(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The column pads for the status bar itself because AppRoot draws sub-screens over the
    // full-screen background.
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        SmallTopAppBar(
            title = title,
            color = Color.Transparent,
            navigationIcon = { Text("←", Modifier.clickable(onClick = onBack).padding(16.dp)) },
            actions = actions,
        )
        // The content runs in the Column's scope, so callers can use weight, as AppListScreen does
        // to fill the space below the bar.
        content()
    }
}

/** The runtime log's lines in order, with a clear action. */
@Composable
fun RuntimeLogScreen(onBack: () -> Unit) {
    val appContext = LocalAppContext.current
    // The lines are read once, when the screen enters composition; after that only the clear
    // action replaces them.
    var lines by remember { mutableStateOf(appContext.logLines()) }
    SubScreenScaffold(
        "运行日志",
        onBack,
        actions = {
            Text(
                "清空",
                Modifier.clickable { appContext.clearLog(); lines = emptyList() }.padding(16.dp),
                color = MiuixTheme.colorScheme.primary,
            )
        },
    ) {
        // When the list is empty, this message shows above the empty LazyColumn.
        if (lines.isEmpty()) Text("暂无日志", Modifier.padding(16.dp), color = MiuixTheme.colorScheme.onBackgroundVariant)
        LazyColumn(contentPadding = PaddingValues(16.dp)) {
            items(lines) { Text(it, Modifier.padding(vertical = 2.dp), style = MiuixTheme.textStyles.footnote1) }
        }
    }
}

/**
 * Shows the app name and the build fields baked into BuildConfig.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    SubScreenScaffold("关于", onBack) {
        Card(Modifier.fillMaxWidth().padding(12.dp)) {
            Text(stringResource(R.string.app_name), Modifier.padding(16.dp), style = MiuixTheme.textStyles.title2)
            BasicComponent(title = "版本", summary = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
            BasicComponent(title = "构建类型", summary = BuildConfig.BUILD_TYPE)
            BasicComponent(title = "修订", summary = BuildConfig.BUILD_REVISION)
        }
    }
}

/**
 * With empty details the event plus a space is trimmed, so "START " is logged as "START".
 */
fun logRefreshRateTest(appContext: AppContext, event: String, details: String) =
    appContext.log("RefreshRateTest", "$event $details".trim())

/**
 * Locale.ROOT keeps a dot as the decimal separator on every device locale; 16.666 becomes "16.7".
 */
fun Double.formatOneDecimal(): String = String.format(Locale.ROOT, "%.1f", this)

fun Double.formatTwoDecimals(): String = String.format(Locale.ROOT, "%.2f", this)

/** Measures every frame while open and shows the figures live; START and STOP go to the runtime log. */
@Composable
fun RefreshRateTestScreen(onBack: () -> Unit) {
    val appContext = LocalAppContext.current
    // These six states are shared by the frame loop below, which writes them, the card, which
    // reads them, and RefreshRateTestDisposable.
    val measuredHz = remember { mutableDoubleStateOf(0.0) }
    val deliveredFps = remember { mutableDoubleStateOf(0.0) }
    val frameTimeMs = remember { mutableDoubleStateOf(0.0) }
    val jitterMs = remember { mutableDoubleStateOf(0.0) }
    val droppedFrames = remember { mutableIntStateOf(0) }
    val sampleCount = remember { mutableIntStateOf(0) }
    DisposableEffect(Unit) {
        // START is logged when the screen enters composition, and the value
        // RefreshRateTestDisposable returns is the effect's disposal when it leaves.
        logRefreshRateTest(appContext, "START", "")
        RefreshRateTestDisposable(appContext, measuredHz, deliveredFps, frameTimeMs, jitterMs, droppedFrames, sampleCount)
    }
    LaunchedEffect(Unit) {
        // Kept sorted as frames come in, for the median; the other figures don't depend on order.
        val frames = mutableListOf<Double>()
        // The first frame only sets the baseline, so the first interval is recorded on the second
        // frame.
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            val frame = (now - last) / 1e6
            // A negative binarySearch result is −(insertion point) − 1, so −it − 1 recovers the
            // slot; for [8.3, 16.7] a new 11.1 gives −2 and goes to index 1.
            frames.add(frames.binarySearch(frame).let { if (it < 0) -it - 1 else it }, frame)
            last = now
            // The two middle entries are averaged: size 4 uses indices 1 and 2, and size 3 uses
            // index 1 twice.
            val median = (frames[(frames.size - 1) / 2] + frames[frames.size / 2]) / 2
            val mean = frames.average()
            // The refresh rate comes from the median, so a median of 8.33 ms gives about 120 Hz,
            // while delivered fps uses the mean, which long frames pull down.
            measuredHz.doubleValue = 1000 / median
            deliveredFps.doubleValue = 1000 / mean
            frameTimeMs.doubleValue = mean
            // Population standard deviation of all recorded intervals around the mean.
            jitterMs.doubleValue = sqrt(frames.sumOf { (it - mean) * (it - mean) } / frames.size)
            // A frame counts as dropped when it is longer than 1.5 × median; with a median of 8.33
            // ms that is anything over 12.5 ms.
            droppedFrames.intValue = frames.count { it > 1.5 * median }
            sampleCount.intValue = frames.size
        }
    }
    SubScreenScaffold("刷新率测试", onBack) {
        Box(Modifier.fillMaxWidth().padding(16.dp)) {
            // The dot moves 6 px per sample and wraps every 120 samples, so uneven steps make
            // stutter visible next to the numbers.
            Box(
                Modifier.offset { IntOffset(sampleCount.intValue % 120 * 6, 0) }
                    .size(32.dp).background(MiuixTheme.colorScheme.primary, CircleShape),
            )
        }
        Card(Modifier.fillMaxWidth().padding(12.dp)) {
            // Label and formatted value pairs, each drawn as one row of the card.
            listOf(
                "测得刷新率" to "${measuredHz.doubleValue.formatOneDecimal()} Hz",
                "实际帧率" to "${deliveredFps.doubleValue.formatOneDecimal()} fps",
                "平均帧时间" to "${frameTimeMs.doubleValue.formatOneDecimal()} ms",
                "抖动" to "${jitterMs.doubleValue.formatTwoDecimals()} ms",
                "掉帧" to "${droppedFrames.intValue}",
                "样本数" to "${sampleCount.intValue}",
            ).forEach { (title, value) -> BasicComponent(title = title, summary = value) }
        }
    }
}

@Composable
fun loadInstalledApps(): List<AppInfo> {
    // The list is built once per PackageManager and reused on recomposition; each entry holds the
    // label, the package name, and whether FLAG_SYSTEM is set.
    val packageManager = LocalContext.current.packageManager
    return remember(packageManager) {
        packageManager.getInstalledApplications(0).map {
            AppInfo(it.loadLabel(packageManager).toString(), it.packageName, it.flags and ApplicationInfo.FLAG_SYSTEM != 0)
        }
    }
}

/** The stored entry of [pkg]: its rate (0 = automatic highest) and its on/off state, under separate keys. */
fun loadAppEntry(prefs: SharedPreferences, pkg: String): EnabledAppData {
    // A missing rate reads as 0 (automatic highest), a missing label falls back to the package
    // name, and a missing switch reads as off.
    val hz = prefs.getInt("app_hz_$pkg", 0)
    // The summary is derived from hz, so 90 gives "90Hz" and 0 gives "自动最高".
    return EnabledAppData(
        pkg,
        prefs.getString("app_label_$pkg", pkg)!!,
        if (hz == 0) "自动最高" else "${hz}Hz",
        hz,
        prefs.getBoolean("app_on_$pkg", false),
    )
}

@Composable
fun loadEnabledApps(): List<EnabledAppData> {
    val prefs = LocalAppContext.current.prefs
    // Runs on every call without caching; a package whose app_on_ key is false keeps its keys but
    // is filtered out here.
    return prefs.all.keys.filter { it.startsWith("app_on_") }
        .map { loadAppEntry(prefs, it.removePrefix("app_on_")) }
        .filter { it.enabled }
}

/** The app list as a sub-screen; a pick opens that app's configuration. */
@Composable
fun AppListScreen(onBack: () -> Unit, onOpenApp: (String, String) -> Unit) {
    SubScreenScaffold("选择应用", onBack) {
        // The app list's own open-list action is a no-op here, since this screen already is that
        // list.
        CustomAppScreen(Modifier.weight(1f), onNavigateToAppList = {}, onNavigateToAppConfig = onOpenApp)
    }
}

/** One app's entry: on or off, and its rate, "自动最高" (0) or one of the display's rates. */
@Composable
fun AppConfigScreen(pkg: String, label: String, onBack: () -> Unit) {
    val appContext = LocalAppContext.current
    // Loaded once, then replaced by save with what was actually stored.
    var entry by remember { mutableStateOf(loadAppEntry(appContext.prefs, pkg)) }
    val rates = remember {
        // Option 0 comes first, then every distinct rounded rate across all resolutions in
        // ascending order; 60/90/120 at two resolutions gives [0, 60, 90, 120].
        listOf(0) + loadDisplayData(appContext).modeGroups.flatMap { (_, modes) -> modes.map { it.rateInt } }.distinct().sorted()
    }
    fun save(hz: Int, enabled: Boolean) {
        // All three keys are written together, including the label, so loadAppEntry and the
        // service see a complete entry. SharedPreferences apply updates memory at once, so the
        // reload on the next line sees the new values.
        appContext.prefs.edit().putString("app_label_$pkg", label).putInt("app_hz_$pkg", hz)
            .putBoolean("app_on_$pkg", enabled).apply()
        entry = loadAppEntry(appContext.prefs, pkg)
    }
    SubScreenScaffold(label, onBack) {
        Text(pkg, Modifier.padding(horizontal = 16.dp), color = MiuixTheme.colorScheme.onBackgroundVariant, style = MiuixTheme.textStyles.body2)
        Card(Modifier.fillMaxWidth().padding(12.dp).verticalScroll(rememberScrollState())) {
            // Toggling keeps the stored rate, and picking a rate below keeps the on/off state.
            BasicComponent(
                title = "启用自定义刷新率",
                summary = if (entry.enabled) "已开启" else "已关闭",
                onClick = { save(entry.hz, !entry.enabled) },
            )
            rates.forEach { hz ->
                BasicComponent(
                    title = if (hz == 0) "自动最高" else "${hz}Hz",
                    rightActions = { if (hz == entry.hz) Text("✓", color = MiuixTheme.colorScheme.primary) },
                    onClick = { save(hz, entry.enabled) },
                )
            }
        }
    }
}
