package com.calrario.control

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.PixelCopy
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.calrario.control.screens.AppContext
import com.calrario.control.service.AppRefreshService
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDisplayManager
import rallazo.composeapp.generated.resources.Res

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("s", Context.MODE_PRIVATE)

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    private fun log() = AppContext(app).logLines().joinToString("\n")
    private fun texts(part: String) = rule.onAllNodesWithText(part, substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }
    private fun systemRate(name: String) = Settings.System.getFloat(app.contentResolver, name, -1f)

    /** Two resolutions with their rates out of order; the current mode keeps the display's mode id. */
    private fun setModes(): Int {
        val current = AppContext(app).display().mode
        val (id, w, h) = Triple(current.modeId, current.physicalWidth, current.physicalHeight)
        ShadowDisplayManager.setSupportedModes(
            Display.DEFAULT_DISPLAY,
            Display.Mode(id, w, h, 60f), Display.Mode(id + 1, w, h, 120f), Display.Mode(id + 2, w, h, 90f),
            Display.Mode(id + 3, 720, 1600, 60f), Display.Mode(id + 4, 720, 1600, 30f),
        )
        tap("设置")
        tap("显示模式")
        return id
    }

    @Test
    fun startShowsTabsAndBackPopsSubScreenThenTab() {
        tap("应用管理")
        rule.onNodeWithText("搜索应用").assertExists()
        tap("设置")
        tap("关于")
        rule.onNodeWithText("1.1.0 (2)").assertExists()
        rule.onNodeWithText(BuildConfig.BUILD_REVISION).assertExists()
        back()
        rule.onNodeWithText("运行日志").assertExists()
        tap("关于")
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        tap("←")
        tap("←")
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("运行日志").assertExists()
        back()
        rule.onNodeWithText("当前 ", substring = true).assertExists()
    }

    @Test
    fun displayModesAreGroupedSortedAndAppliedBySystemOrRoot() {
        val id = setModes()
        assertEquals(listOf("当前 360x720 @ 60Hz", "60Hz ✓", "90Hz", "120Hz", "30Hz", "60Hz"), texts("Hz"))
        tap("90Hz")
        assertEquals(90f, systemRate("peak_refresh_rate"))
        assertEquals(90f, systemRate("min_refresh_rate"))

        tap("设置")
        rule.waitUntil(5000) { texts("未检测到 Root").isEmpty() }
        tap("Root")
        tap("显示模式")
        val calls = File(System.getenv("SERVICE_CALLS")).apply { delete() }
        tap("120Hz")
        rule.waitUntil(5000) { "applied 360x720 120Hz" in log() }
        assertEquals("call SurfaceFlinger 1035 i32 $id", calls.readText().trim())

        calls.delete()
        calls.mkdir() // the device stand-in can't record the call, so su fails
        tap("30Hz")
        rule.waitUntil(5000) { "failed 720x1600 30Hz" in log() }
        calls.delete()
        rule.onNodeWithText("720x1600").assertExists()
    }

    private fun install(pkg: String, label: String, flags: Int = 0) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
        },
    )

    @Test
    fun appsListFilterAndConfigure() {
        setModes()
        install("org.example.notes", "Notes")
        install("org.example.clock", "Clock")
        install("android.sys.ui", "SysUi", ApplicationInfo.FLAG_SYSTEM)
        tap("应用管理")
        rule.onNodeWithText("SysUi").assertDoesNotExist()
        tap("显示系统")
        rule.onNodeWithText("SysUi").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("example.no")
        assertEquals(listOf("org.example.notes"), texts("org.example"))
        rule.onNode(hasSetTextAction()).performTextClearance()

        tap("Notes")
        tap("启用自定义刷新率")
        tap("90Hz")
        back()
        assertEquals(listOf("org.example.notes", "org.example.clock"), texts("org.example"))
        rule.onNodeWithText("90Hz").assertExists()
        rule.onNodeWithText("已配置").assertExists()

        tap("Notes")
        tap("启用自定义刷新率")
        back()
        rule.onNodeWithText("已配置").assertDoesNotExist()
        assertEquals(90, prefs.getInt("app_hz_org.example.notes", 0))

        tap("设置")
        tap("应用列表")
        tap("Clock")
        rule.onNodeWithText("org.example.clock").assertExists()
        back()
        rule.onNodeWithText("应用列表").assertExists()
    }

    @Test
    fun serviceAppliesEntriesWhileSwitchIsOnAndStopActionEndsIt() {
        setModes()
        prefs.edit().putBoolean("app_on_a.top", true).putBoolean("app_on_b.fixed", true).putInt("app_hz_b.fixed", 90).commit()
        val service = Robolectric.setupService(AppRefreshService::class.java)
        fun front(pkg: String) {
            service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
            shadowOf(Looper.getMainLooper()).idle()
        }
        front("a.top")
        assertEquals(-1f, systemRate("peak_refresh_rate"))

        tap("设置")
        tap("自定义应用刷新率")
        front("other.app")
        assertEquals(-1f, systemRate("peak_refresh_rate"))
        front("a.top")
        assertEquals(120f, systemRate("peak_refresh_rate"))
        front("b.fixed")
        assertEquals(90f, systemRate("min_refresh_rate"))

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        manager.getNotification(1002).actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.getBoolean("custom_app_refresh", true))
        assertNull(manager.getNotification(1002))
    }

    @Test
    fun refreshRateTestLogsFiguresAndLogClears() {
        Locale.setDefault(Locale.GERMANY)
        tap("设置")
        tap("刷新率测试")
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(1600)
        back()
        rule.mainClock.advanceTimeBy(1000)
        rule.mainClock.autoAdvance = true
        assertTrue(log(), "STOP measuredHz=62.5 deliveredFps=62.5 frameMs=16.0 jitterMs=0.00 dropped=0" in log())
        tap("运行日志")
        rule.onNodeWithText("START", substring = true).assertExists()
        rule.onNodeWithText("STOP", substring = true).assertExists()
        tap("清空")
        rule.onNodeWithText("暂无日志").assertExists()
        assertEquals("", log())
    }

    @Test
    fun composeResourcesReadThisModulesFiles() = runBlocking {
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        assertEquals("probe", Res.readBytes("files/probe.txt").decodeToString().trim())
        assertTrue(Res.getUri("files/probe.txt").endsWith("rallazo.composeapp.generated.resources/files/probe.txt"))
    }

    /** The README's start: the first tab over the Os3 background, as a PNG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshot() {
        rule.waitForIdle()
        val window = rule.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
