/*
 * Defines the sub-screen entries that AppRoot keeps on its navigation stack and draws the three
 * main tabs with a bottom bar. The tab content is picked from currentTab, and the bar is drawn
 * last in the same Box so it sits on top of that content. Each bar cell reports its index through
 * onTabChange, and AppRoot owns the selected index. The navigation callbacks are passed straight
 * down to the tab screens, which call them to push sub-screens.
 */
package com.calrario.control

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrario.control.screens.CustomAppScreen
import com.calrario.control.screens.DisplayModeScreen
import com.calrario.control.screens.SettingsScreen
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.drawBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** The sub-screens that AppRoot stacks over the tabs. */
sealed class SubScreen {
    data object AppList : SubScreen()
    /**
     * As a data class it compares by pkg and label, while the other entries are singletons that
     * AppRoot matches by equality.
     */
    data class AppConfig(val pkg: String, val label: String) : SubScreen()
    data object RuntimeLog : SubScreen()
    data object RefreshRateTest : SubScreen()
    data object About : SubScreen()
}

/**
 * A label's index is the tab index sent to onTabChange, so this order must match the when in
 * MainScaffold: 0 display modes, 1 app management, 2 settings.
 */
private val tabLabels = listOf("显示模式", "应用管理", "设置")

/** The three tabs, with a bottom bar drawn over the shared backdrop. */
@Composable
fun MainScaffold(
    currentTab: Int,
    onTabChange: (Int) -> Unit,
    onManageApps: () -> Unit,
    onOpenApp: (String, String) -> Unit,
    onOpenLog: () -> Unit,
    onOpenRefreshRateTest: () -> Unit,
    onOpenAbout: () -> Unit,
    backdrop: LayerBackdrop,
) {
    Box(Modifier.fillMaxSize()) {
        // Only the status bar is padded here; the tab screens add their own bottom padding so
        // their last items can scroll clear of the bar.
        val content = Modifier.fillMaxSize().statusBarsPadding()
        // Any index other than 0 or 1 falls to the settings screen, so an out-of-range tab still
        // shows something.
        when (currentTab) {
            0 -> DisplayModeScreen(content)
            1 -> CustomAppScreen(content, onNavigateToAppList = onManageApps, onNavigateToAppConfig = onOpenApp)
            else -> SettingsScreen(content, onManageApps, onOpenLog, onOpenRefreshRateTest, onOpenAbout)
        }
        // Drawing the shared backdrop under a surface colour gives the bar the blurred Os3
        // background; navigationBarsPadding comes after the background, so the coloured area
        // extends under the system navigation bar.
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .drawBackdrop(backdrop)
                .background(MiuixTheme.colorScheme.surfaceContainer)
                .navigationBarsPadding(),
        ) {
            tabLabels.forEachIndexed { index, label ->
                Box(Modifier.weight(1f).clickable { onTabChange(index) }.padding(vertical = 16.dp), Alignment.Center) {
                    Text(
                        label,
                        color = if (index == currentTab) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onBackgroundVariant,
                        style = MiuixTheme.textStyles.body2,
                    )
                }
            }
        }
    }
}
