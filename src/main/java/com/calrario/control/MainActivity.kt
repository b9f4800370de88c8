/*
 * Sets the activity's Compose content to AppRoot wrapped in RefreshRateTheme, so every tab and
 * sub-screen is drawn inside that theme.
 */
package com.calrario.control

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.calrario.control.theme.RefreshRateTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { RefreshRateTheme { AppRoot() } }
    }
}
