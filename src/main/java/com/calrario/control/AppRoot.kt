package com.calrario.control

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.calrario.control.effect.Os3Background
import com.calrario.control.screens.AboutScreen
import com.calrario.control.screens.AppConfigScreen
import com.calrario.control.screens.AppListScreen
import com.calrario.control.screens.LocalAppContext
import com.calrario.control.screens.RefreshRateTestScreen
import com.calrario.control.screens.RuntimeLogScreen
import com.calrario.control.screens.rememberAppContext
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop

/**
 * Root shell: main-tab navigation plus a [SubScreen] navigation stack,
 * drawn over the Os3 background with a single shared backdrop.
 */
@Composable
internal fun AppRoot() {
    val appContext = rememberAppContext()
    // Track background visibility for Os3Background. Starts true so
    // the shader animation begins on first frame.
    var backgroundPlaying by remember { mutableStateOf(true) }
    // Bottom nav tab selection; 0 is the default tab.
    var currentTab by remember { mutableStateOf(0) }
    // Sub-screen navigation stack; the last entry is the visible sub-screen.
    val navigationStack = remember { mutableStateListOf<SubScreen>() }
    // Shared backdrop for background + overlay blur.
    val backdrop = rememberLayerBackdrop()

    // Pause the background shader when the app is in the background,
    // and resume when it returns to the foreground.
    LifecycleResumeEffect(Unit) {
        // The effect is keyed on Unit, so this runs on every resume, not just the first.
        backgroundPlaying = true
        // This also runs when the effect leaves composition, so the shader never keeps playing
        // after the root is gone.
        onPauseOrDispose { backgroundPlaying = false }
    }

    Os3Background(
        isPlaying = backgroundPlaying,
        modifier = Modifier.fillMaxSize(),
        // Paint Os3Background into a layer backdrop so other layers
        // can blur-sample the shader output.
        backdropModifier = Modifier.layerBackdrop(backdrop),
    ) {
        // appContext is created outside the provider, so the same instance reaches every tab and
        // sub-screen across navigation changes.
        CompositionLocalProvider(LocalAppContext provides appContext) {
            // Only the top entry is rendered. AppList's onOpenApp swaps its own entry for
            // AppConfig rather than stacking, so Back from that config skips the list and lands
            // where the list was opened from.
            val currentSubScreen = navigationStack.lastOrNull()
            val hasSubScreen = navigationStack.isNotEmpty()

            // Intercept the system back gesture so the OS doesn't minimise
            // the app — only when there is somewhere to go back to inside
            // the app (an overlay or a non-default tab).
            BackHandler(enabled = hasSubScreen || currentTab != 0) {
                // One back press undoes one step: sub-screens are popped first, and the tab resets
                // to 0 only once the stack is empty.
                if (navigationStack.isNotEmpty()) {
                    // Pops only the top entry; the other onBack handlers below do the same.
                    navigationStack.removeAt(navigationStack.lastIndex)
                } else if (currentTab != 0) {
                    currentTab = 0
                }
            }

            // Top-level sub-screen transition. Entering a sub-page slides
            // in from the right by 1/6 of the width; returning to the tab
            // level slides back by 1/16, with short fades on both layers.
            AnimatedContent(
                targetState = currentSubScreen,
                transitionSpec = {
                    // A non-null target means a sub-page is being entered;
                    // null means going back to the tab level.
                    if (targetState != null) {
                        (slideInHorizontally(tween(320, 0, FastOutSlowInEasing)) { it / 6 } +
                            fadeIn(tween(220, 60))) togetherWith
                            (slideOutHorizontally(tween(280, 0, FastOutSlowInEasing)) { -it / 16 } +
                                fadeOut(tween(180, 0)))
                    } else {
                        (slideInHorizontally(tween(300, 0, FastOutSlowInEasing)) { -it / 16 } +
                            fadeIn(tween(220, 40))) togetherWith
                            (slideOutHorizontally(tween(300, 0, FastOutSlowInEasing)) { it / 6 } +
                                fadeOut(tween(180, 0)))
                    }
                },
            ) { subScreen ->
                when (subScreen) {
                    // currentTab is hoisted above AnimatedContent, so the selected tab survives
                    // MainScaffold leaving composition while a sub-screen is shown.
                    null -> MainScaffold(
                        currentTab = currentTab,
                        onTabChange = { currentTab = it },
                        onManageApps = { navigationStack.add(SubScreen.AppList) },
                        onOpenApp = { pkg, label ->
                            navigationStack.add(SubScreen.AppConfig(pkg, label))
                        },
                        onOpenLog = { navigationStack.add(SubScreen.RuntimeLog) },
                        onOpenRefreshRateTest = { navigationStack.add(SubScreen.RefreshRateTest) },
                        onOpenAbout = { navigationStack.add(SubScreen.About) },
                        backdrop = backdrop,
                    )
                    is SubScreen.AppList -> AppListScreen(
                        onBack = { navigationStack.removeLastOrNull() },
                        onOpenApp = { pkg, label ->
                            navigationStack.removeLastOrNull()
                            navigationStack.add(SubScreen.AppConfig(pkg, label))
                        },
                    )
                    is SubScreen.AppConfig -> AppConfigScreen(
                        pkg = subScreen.pkg,
                        label = subScreen.label,
                        onBack = { navigationStack.removeLastOrNull() },
                    )
                    // These entries match by equality. AppConfig carries pkg and label, so it
                    // needs a type check instead.
                    SubScreen.RuntimeLog -> RuntimeLogScreen(
                        onBack = { navigationStack.removeLastOrNull() },
                    )
                    SubScreen.RefreshRateTest -> RefreshRateTestScreen(
                        onBack = { navigationStack.removeLastOrNull() },
                    )
                    SubScreen.About -> AboutScreen(
                        onBack = { navigationStack.removeLastOrNull() },
                    )
                }
            }
        }
    }
}
