/*
 * Draws a gradient behind the content whose stops drift with elapsed play time, and lets a
 * backdrop record it. A frame loop adds real frame intervals to a seconds counter only while
 * isPlaying is true. The draw block reads that counter, so every change redraws the gradient, and
 * pausing freezes it where it is.
 */
package com.calrario.control.effect

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.compositeOver
import kotlin.math.sin
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * A slowly moving gradient in the theme's colours behind [content]. It moves only while [isPlaying];
 * [backdropModifier] goes on the painted layer, so a backdrop can record it.
 */
@Composable
fun Os3Background(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    backdropModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Remembered across pauses, so after a resume the motion continues from the same phase instead
    // of restarting.
    var seconds by remember { mutableFloatStateOf(0f) }
    // Keyed on isPlaying: a change cancels the old loop and starts a new one, and with false the
    // while condition fails at once.
    LaunchedEffect(isPlaying) {
        // Zero marks that no frame has been seen yet, so the first frame after a resume adds
        // nothing and the time spent paused is not counted.
        var last = 0L
        while (isPlaying) withInfiniteAnimationFrameNanos { now ->
            if (last != 0L) seconds += (now - last) / 1e9f
            last = now
        }
    }
    val colors = MiuixTheme.colorScheme
    // Primary at 30% alpha over the background gives an opaque tint for the gradient ends.
    val tint = colors.primary.copy(alpha = 0.3f).compositeOver(colors.background)
    Box(modifier) {
        Box(
            Modifier.matchParentSize().then(backdropModifier).drawBehind {
                // Shift swings between −width/2 and +width/2, and a full cycle of sin(seconds / 3)
                // takes 6π, about 18.8 s.
                val shift = sin(seconds / 3) * size.width / 2
                // The start and end points mirror each other around the centre, with the tint at
                // both ends and the plain background in the middle.
                drawRect(Brush.linearGradient(listOf(tint, colors.background, tint), Offset(shift, 0f), Offset(size.width - shift, size.height)))
            },
        )
        content()
    }
}
