// Stand-in for the miuix library's theme (top.yukonga.miuix.kmp), which no registry here serves:
// only the members this project calls, written from those calls.
package top.yukonga.miuix.kmp.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

data class Colors(
    val primary: Color,
    val background: Color,
    val onBackground: Color,
    val onBackgroundVariant: Color,
    val surfaceContainer: Color,
    val onSurfaceVariantSummary: Color,
    val disabledOnSecondaryVariant: Color,
)

private val lightColors = Colors(
    Color(0xFF3482FF), Color(0xFFF7F7F7), Color.Black, Color(0xFF8C93B0),
    Color.White, Color(0xFF8C93B0), Color(0xFFC5C5C5),
)
private val darkColors = Colors(
    Color(0xFF277AF7), Color.Black, Color(0xFFF2F2F2), Color(0xFF9BA0B4),
    Color(0xFF242424), Color(0xFF9BA0B4), Color(0xFF5A5A5A),
)

class TextStyles(
    val title2: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    val title4: TextStyle = TextStyle(fontSize = 18.sp),
    val body1: TextStyle = TextStyle(fontSize = 16.sp),
    val body2: TextStyle = TextStyle(fontSize = 14.sp),
    val footnote1: TextStyle = TextStyle(fontSize = 13.sp),
    val footnote2: TextStyle = TextStyle(fontSize = 11.sp),
)

enum class ColorSchemeMode { System }

/** Picks the light or dark colours; System follows the system's setting. */
class ThemeController(private val colorSchemeMode: ColorSchemeMode) {
    @Composable
    fun currentColors(): Colors = if (isSystemInDarkTheme()) darkColors else lightColors
}

private val LocalColors = staticCompositionLocalOf { lightColors }

object MiuixTheme {
    val colorScheme: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current
    val textStyles = TextStyles()
}

@Composable
fun MiuixTheme(colors: Colors, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalColors provides colors, content = content)
}
