/*
 * Provides two Compose modifiers that animate only through graphicsLayer, changing scale, alpha
 * and offset without relayout. bounceClick shares one interaction source between the press-state
 * collector and clickable, so the scale follows real presses. staggered replays an entrance
 * animation for each new trigger, delayed by list index.
 */
package com.telberen.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Basiliyken hafifce kuculur; istege bagli dokunsal geri bildirimle tiklanir.
@Composable
fun Modifier.bounceClick(
    enabled: Boolean = true,
    haptic: Boolean = true,
    onClick: () -> Unit
): Modifier {
    // The same source is passed to clickable below; without it collectIsPressedAsState would never
    // see presses.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    val scale by animateFloatAsState(
        if (pressed && enabled) 0.96f else 1f,
        spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "bounce"
    )
    val feedback = LocalHapticFeedback.current
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }.clickable(
        interactionSource = source,
        indication = null,
        enabled = enabled,
        onClick = {
            if (haptic) {
                feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
            onClick()
        }
    )
}

@Composable
fun Modifier.staggered(index: Int, trigger: Any? = Unit, stepMs: Long = 70): Modifier {
    // Keyed on trigger, so a new trigger value creates a fresh Animatable and the entrance runs
    // again.
    val anim = remember(trigger) { Animatable(0f) }
    LaunchedEffect(trigger) {
        anim.snapTo(0f)
        // For example, index 3 with the default 70 ms step waits 210 ms before starting.
        delay(index * stepMs)
        anim.animateTo(1f, spring(dampingRatio = 1f, stiffness = 200f))
    }
    return graphicsLayer {
        val v = anim.value
        alpha = v.coerceIn(0f, 1f)
        // At v = 0 the item sits 36 dp below its place and slides up to zero offset as v reaches
        // 1.
        translationY = (1f - v) * 36.dp.toPx()
    }
}
