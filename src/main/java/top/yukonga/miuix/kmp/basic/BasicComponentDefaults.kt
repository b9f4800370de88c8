package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

object BasicComponentDefaults {

    /**
     * The default inside margin used by [BasicComponent].
     */
    val InsideMargin = PaddingValues(16.dp)

    /**
     * Represents the default title color along with a disabled title color
     * used by [BasicComponent].
     *
     * @param color The default title color.
     * @param disabledColor The disabled title color.
     */
    @Composable
    fun titleColor(
        color: Color = MiuixTheme.colorScheme.onBackground,
        disabledColor: Color = MiuixTheme.colorScheme.disabledOnSecondaryVariant,
    ): BasicComponentColors = remember(color, disabledColor) {
        // Keyed on both colors, so one instance is reused across recompositions and rebuilt only
        // when either color changes.
        BasicComponentColors(color, disabledColor)
    }

    /**
     * Represents the default summary color along with a disabled summary color
     * used by [BasicComponent].
     *
     * @param color The default summary color.
     * @param disabledColor The disabled summary color.
     */
    @Composable
    fun summaryColor(
        color: Color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
        disabledColor: Color = MiuixTheme.colorScheme.disabledOnSecondaryVariant,
    ): BasicComponentColors = remember(color, disabledColor) {
        // The disabled default matches titleColor's, so disabled titles and summaries share one
        // color unless a caller overrides it.
        BasicComponentColors(color, disabledColor)
    }
}
