/*
 * Renders one app as a tappable row of icon, name, package name, an optional rate badge and a
 * trailing arrow. AppListItem puts that row inside a card. It turns a missing rate into -1, which
 * hides the badge, and it drops the package and name that the row passes back to its navigation
 * callback. rememberAppIcon asks the package manager for the icon once per package name. Any
 * failure in that lookup gives null, and the row is then laid out with no icon.
 */
package com.calrario.control.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.calrario.control.model.AppInfo
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Returns the row as a ColumnScope content lambda, so it can be passed straight to a card's
 * content slot; a tap anywhere on the row calls onNavigateToAppConfig with the app's package name
 * and name.
 */
private fun AppItemContent(
    onNavigateToAppConfig: (packageName: String, appName: String) -> Unit,
    app: AppInfo,
    isConfigured: Boolean,
    hz: Int,
): @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onNavigateToAppConfig(app.packageName, app.name) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When no icon is found, the spacer is skipped as well, so the text starts right at
            // the row's left padding.
            val appIcon = rememberAppIcon(app.packageName)
            if (appIcon != null) {
                Image(
                    painter = appIcon,
                    contentDescription = app.name,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp)),
                )
                Spacer(Modifier.width(12.dp))
            }

            // Weight 1f lets the text column take all width left after the icon and arrow, which
            // keeps the arrow at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = app.name,
                    fontWeight = FontWeight.Medium,
                    style = MiuixTheme.textStyles.title4,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = app.packageName,
                    color = MiuixTheme.colorScheme.onBackgroundVariant,
                    style = MiuixTheme.textStyles.footnote1,
                )
                // A negative hz hides the badge, and AppListItem passes -1 for a null rate; for
                // example, null gives no badge, 0 gives the automatic label and 90 gives "90Hz",
                // each only when isConfigured is true.
                if (isConfigured && hz >= 0) {
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            // A rate of 0 stands for the automatic highest rate
                            text = if (hz == 0) "自动最高" else "${hz}Hz",
                            color = MiuixTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MiuixTheme.textStyles.footnote1,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "已配置",
                            color = Color(0xFF34C759),
                            style = MiuixTheme.textStyles.footnote2,
                        )
                    }
                }
            }

            Text(
                text = "→",
                color = MiuixTheme.colorScheme.onBackgroundVariant,
                style = MiuixTheme.textStyles.body1,
            )
        }
}

/** The app's icon, or null when it has none. */
@Composable
fun rememberAppIcon(packageName: String): Painter? {
    // The package manager is read from the current context on each composition; only the icon
    // lookup below is cached.
    val packageManager = LocalContext.current.packageManager
    return remember(packageName) {
        // Any exception in the lookup or the bitmap conversion, such as an unknown package name,
        // becomes null instead of failing the composition.
        runCatching { BitmapPainter(packageManager.getApplicationIcon(packageName).toBitmap().asImageBitmap()) }.getOrNull()
    }
}

/** A card with the app's row; [currentHz] is the configured rate, null when it has no entry that is on. */
@Composable
fun AppListItem(appInfo: AppInfo, isEnabled: Boolean, currentHz: Int?, onNavigateToConfig: () -> Unit) {
    // The callback ignores the package name and app name from the row, so the caller's
    // onNavigateToConfig must already know which app it is for.
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        content = AppItemContent({ _, _ -> onNavigateToConfig() }, appInfo, isEnabled, currentHz ?: -1),
    )
}
