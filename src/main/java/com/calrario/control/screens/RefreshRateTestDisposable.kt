/*
 * Writes a refresh-rate test's final figures to the runtime log when its Compose effect is torn
 * down. It keeps references to the same mutable state objects the test updates, so the STOP line
 * shows their values at teardown, not at construction.
 */
package com.calrario.control.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState

class RefreshRateTestDisposable(
    private val appContext: AppContext,
    private val measuredHz: MutableDoubleState,
    private val deliveredFps: MutableDoubleState,
    private val frameTimeMs: MutableDoubleState,
    private val jitterMs: MutableDoubleState,
    private val droppedFrames: MutableIntState,
    private val sampleCount: MutableIntState
) : DisposableEffectResult {
    /**
     * Compose calls this when the DisposableEffect that returned this result leaves composition or
     * restarts because its keys changed.
     */
    override fun dispose() {
        // Jitter goes through formatTwoDecimals and the other doubles through formatOneDecimal;
        // the counts are logged as plain integers.
        logRefreshRateTest(
            appContext,
            "STOP",
            "measuredHz=${measuredHz.doubleValue.formatOneDecimal()} " +
                "deliveredFps=${deliveredFps.doubleValue.formatOneDecimal()} " +
                "frameMs=${frameTimeMs.doubleValue.formatOneDecimal()} " +
                "jitterMs=${jitterMs.doubleValue.formatTwoDecimals()} " +
                "dropped=${droppedFrames.intValue} " +
                "samples=${sampleCount.intValue}"
        )
    }
}
