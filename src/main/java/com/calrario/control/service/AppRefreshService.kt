/*
 * Turns the per-app refresh feature on and off, and applies each app's stored rate when its window
 * comes to the front. setCustomAppRefresh stores the switch and keeps an ongoing notification in
 * step with it. The accessibility service checks the switch on each window-state event, reads that
 * package's entry, picks a mode at the current resolution and hands it to applyDisplayMode. Those
 * applies run on a main-thread scope that is cancelled when the service is destroyed.
 */
package com.calrario.control.service

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.calrario.control.R
import com.calrario.control.screens.AppContext
import com.calrario.control.screens.applyDisplayMode
import com.calrario.control.screens.loadAppEntry
import com.calrario.control.screens.loadDisplayData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Saves the per-app refresh switch; on, it posts notification 1002 whose stop action reaches
 * [CustomRefreshActionReceiver], off, it clears it.
 */
fun setCustomAppRefresh(context: Context, on: Boolean) {
    // The switch is saved before any notification work, so it is stored even when the call only
    // clears the notification.
    context.getSharedPreferences("s", Context.MODE_PRIVATE).edit().putBoolean("custom_app_refresh", on).apply()
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // cancel returns Unit, so this both clears the notification and ends the function when turning
    // the feature off.
    if (!on) return manager.cancel(1002)
    // Creating a channel that already exists does not fail, so turning the feature on repeatedly
    // is fine.
    manager.createNotificationChannel(NotificationChannel("custom_refresh", "自定义应用刷新率", NotificationManager.IMPORTANCE_LOW))
    // setPackage limits the broadcast to this app.
    val stop = PendingIntent.getBroadcast(
        context, 0, Intent("STOP_CUSTOM_REFRESH").setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE,
    )
    val notification = Notification.Builder(context, "custom_refresh")
        .setSmallIcon(R.drawable.ic_launcher_foreground)
        .setContentTitle("自定义应用刷新率运行中")
        .setOngoing(true)
        .addAction(Notification.Action.Builder(null, "停止", stop).build())
        .build()
    manager.notify(1002, notification)
}

/** While the per-app refresh switch is on, applies an app's configured rate when that app comes to the front. */
class AppRefreshService : AccessibilityService() {
    /**
     * Applies launched from events run here; onDestroy cancels them.
     */
    private val scope = MainScope()

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Only window-state changes are handled, and these arrive when a window comes to the
        // front.
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val appContext = AppContext(applicationContext)
        // With the switch off, every event is ignored.
        if (!appContext.prefs.getBoolean("custom_app_refresh", false)) return
        // An event without a package name ends handling here.
        val entry = loadAppEntry(appContext.prefs, event.packageName?.toString() ?: return)
        if (!entry.enabled) return
        val data = loadDisplayData(appContext)
        val current = data.currentMode ?: return
        // Only the group for the current resolution is searched, so the resolution never changes;
        // at 1080x2400 the key is "1080x2400".
        val modes = data.modeGroups.firstOrNull { it.first == "${current.width}x${current.height}" }?.second ?: return
        // Rate 0 is the highest rate of the current resolution; the group is sorted ascending.
        val mode = (if (entry.hz == 0) modes.last() else modes.firstOrNull { it.rateInt == entry.hz })
            ?: return
        // Logged before the apply starts, while applyDisplayMode logs its own outcome.
        appContext.log("AppRefresh", "${entry.pkg} in front: ${mode.rateInt}Hz")
        // Each matching event launches its own apply, so a callback never waits on the shell or
        // settings write.
        scope.launch { applyDisplayMode(data.authMode, mode, appContext) }
    }

    /**
     * Nothing is running that needs to stop when the system interrupts feedback.
     */
    override fun onInterrupt() {}

    override fun onDestroy() {
        // Pending applies are cancelled before the service is torn down.
        scope.cancel()
        super.onDestroy()
    }
}
