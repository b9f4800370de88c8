/*
 * Handles the STOP_CUSTOM_REFRESH broadcast by clearing the custom_app_refresh flag in the "s"
 * preferences and dismissing notification 1002.
 */
package com.calrario.control.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CustomRefreshActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or any other action returns early, so nothing changes.
        if (intent?.action != "STOP_CUSTOM_REFRESH") return

        context.getSharedPreferences("s", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("custom_app_refresh", false)
            .apply()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(1002)
    }
}
