/*
 * Shows a searchable list of installed apps with a toggle for system apps, and opens a per-app
 * configuration when a row is tapped. The system-app toggle and the search text are remembered
 * state, and the filtered list is recomputed when either of them or the app list changes. Package
 * names from the enabled-app list are used both to sort enabled apps to the top and to mark each
 * row and show its rate. Tapping a row passes the app's package name and display name to
 * onNavigateToAppConfig.
 */
package com.calrario.control.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.calrario.control.model.AppInfo

import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun CustomAppScreen(
    modifier: Modifier = Modifier,
    onNavigateToAppList: () -> Unit,
    onNavigateToAppConfig: (String, String) -> Unit,
) {
    // Flipped by the action in the top bar; while false, apps whose systemApp flag is set are
    // filtered out.
    var showSystemApps by remember { mutableStateOf(false) }
    // Matched without regard to case against both the display name and the package name; empty
    // text matches every app.
    var searchText by remember { mutableStateOf("") }

    val enabledApps = loadEnabledApps()
    // Held as a set, so the membership checks made while sorting and for each row are set lookups
    // rather than list scans.
    val enabledPkgs = enabledApps.map { it.pkg }.toSet()

    val allApps = loadInstalledApps()

    // Enabled apps first, then alphabetical by name
    val filteredApps = remember(allApps, showSystemApps, searchText) {
        allApps.filter { app ->
            (showSystemApps || !app.systemApp) &&
            (searchText.isEmpty() ||
                app.name.contains(searchText, ignoreCase = true) ||
                app.packageName.contains(searchText, ignoreCase = true))
        }.sortedWith(
            compareByDescending<AppInfo> { 
                // compareByDescending puts true before false, so an enabled "Zed" sorts ahead of a
                // not-enabled "Alpha".
                it.packageName in enabledPkgs 
            }.thenBy { it.name.lowercase() }
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SmallTopAppBar(
            title = "应用",
            color = Color.Transparent,
            actions = {
                Text(
                    text = if (showSystemApps) "隐藏系统" else "显示系统",
                    modifier = Modifier
                        .clickable { showSystemApps = !showSystemApps }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MiuixTheme.colorScheme.primary,
                    style = MiuixTheme.textStyles.body2,
                )
            },
        )

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            TextField(
                value = searchText,
                onValueChange = { searchText = it },
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                label = "搜索应用",
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 120.dp),
        ) {
            items(
                filteredApps,
                key = { it.packageName },
            ) { app ->
                val isEnabled = app.packageName in enabledPkgs
                // Null for apps that are not enabled, so the row shows no rate.
                val enabledApp = enabledApps.find { it.pkg == app.packageName }

                AppListItem(
                    appInfo = app,
                    isEnabled = isEnabled,
                    currentHz = enabledApp?.hz,
                    onNavigateToConfig = { onNavigateToAppConfig(app.packageName, app.name) },
                )
            }
        }
    }
}
