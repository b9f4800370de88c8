package com.calrario.control.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.ThemeController

/**
 * Theme based on MiuixTheme.
 *
 * Overrides the surfaceContainer color with a semi-transparent version,
 * with a different alpha for light and dark backgrounds.
 */
@Composable
fun RefreshRateTheme(content: @Composable () -> Unit) {
    // Remembered so recomposition reuses one controller, which follows the system light or dark
    // setting.
    val controller = remember { ThemeController(ColorSchemeMode.System) }

    val baseColors = controller.currentColors()
    // Treats the scheme as dark when only the background's red channel is below half intensity,
    // e.g. red 0.1 gives card alpha 0.56.
    val isBaseDark = baseColors.background.red < 0.5f

    val glassColors = baseColors.copy(
        // Semi-transparent card surfaces.
        // Dark:  0.56f alpha
        // Light: 0.82f alpha
        surfaceContainer = baseColors.surfaceContainer.copy(alpha = if (isBaseDark) 0.56f else 0.82f),
    )

    MiuixTheme(
        colors = glassColors,
        content = content,
    )
}
