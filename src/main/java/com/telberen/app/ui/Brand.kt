/*
 * Compose building blocks for the app's branded look: a canvas-drawn mark and the wordmark built
 * on it, an animated wave header, filled, outlined and gradient buttons, a divider, section
 * labels, a bordered card surface and a color-animation helper. Colors come from B.c and the
 * logoRed value, and text is drawn through Txt with Type styles. Every button sends taps through
 * bounceClick before clipping to its rounded shape. The composables keep no shared state, and the
 * only animations are the header's infinite phases and the small tweens on button alpha and
 * selection color.
 */
package com.telberen.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.sin
import java.util.Locale

/** Brand mark drawn on a canvas. */
@Composable
fun BrandMark(size: Dp, modifier: Modifier = Modifier, background: Color = logoRed, foreground: Color = Color.White) {
    Canvas(modifier.size(size)) {
        // Every coordinate is a fraction of the width, so the mark scales as one unit. For size 40
        // the tile corner is 9.6, the stroke is 4.8, and the uprights sit at x 12.8 and 27.2,
        // running from y 9.6 to 30.4.
        val w = this.size.width
        drawRoundRect(background, cornerRadius = CornerRadius(w * 0.24f))
        val sw = w * 0.12f
        val left = w * 0.32f; val right = w * 0.68f; val top = w * 0.24f; val bot = w * 0.76f
        drawLine(foreground, Offset(left, top), Offset(left, bot), sw, cap = StrokeCap.Round)
        drawLine(foreground, Offset(right, top), Offset(right, bot), sw, cap = StrokeCap.Round)
        // The crossbar sits at mid-height with a stroke 0.9 times as thick, and its round caps
        // reach half a stroke past each end into the uprights.
        drawLine(foreground, Offset(left, w * 0.50f), Offset(right, w * 0.50f), sw * 0.9f, cap = StrokeCap.Round)
    }
}

/** "HABER AJANSI" wordmark with the mark. */
@Composable
fun Wordmark(markSize: Dp = 34.dp, color: Color = B.c.ink, onDark: Boolean = false, modifier: Modifier = Modifier, showTagline: Boolean = false) {
    Column(modifier) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // When onDark is true the two colors swap, giving a white tile with logoRed strokes.
        BrandMark(
            markSize,
            background = if (onDark) Color.White else logoRed,
            foreground = if (onDark) logoRed else Color.White,
        )
        Spacer(Modifier.width(markSize * 0.3f))
        // Text size and spacing are taken from the mark's dp value but read as sp. A 34.dp mark
        // gives 17sp text with 2.04sp letter spacing, so the text also follows the user's font
        // scale.
        Txt("HABER AJANSI", style = Type.title.copy(fontSize = (markSize.value * 0.5f).sp, fontWeight = FontWeight.Black, letterSpacing = (markSize.value * 0.06f).sp), color = color)
    }
    // The tagline is drawn only when asked for, in the wordmark color at 80% alpha.
    if (showTagline) Txt("Haberin akışı, cebinde.", Type.small, Modifier.padding(top = 4.dp), color.copy(alpha = 0.8f))
    }
}

/** Animated navy header with layered sine waves. */
@Composable
fun WaveHeader(modifier: Modifier = Modifier, sheet: Color = B.c.bg, accent: Color = B.c.brand, navy: Color = B.c.navy, wave2: Color = B.c.wave2) {
    val t = rememberInfiniteTransition(label = "wave")
    // Both phases run linearly over one full sine period, 9s and 14s long, so each restart lands
    // on the same wave shape. The different periods keep the layers drifting against each other.
    val phase by t.animateFloat(0f, (2 * PI).toFloat(), infiniteRepeatable(tween(9000, easing = LinearEasing)), label = "a")
    val phase2 by t.animateFloat(0f, (2 * PI).toFloat(), infiniteRepeatable(tween(14000, easing = LinearEasing)), label = "b")
    // Only the width is filled here, so the height must come from the caller's modifier.
    Canvas(modifier.fillMaxWidth()) {
        val w = size.width; val h = size.height
        drawRect(navy) // solid header
        // faint white glow in the top-right corner
        drawCircle(Brush.radialGradient(listOf(Color.White.copy(0.10f), Color.Transparent), center = Offset(w * 0.85f, h * 0.1f), radius = w * 0.7f), radius = w * 0.7f, center = Offset(w * 0.85f, h * 0.1f))
        // Each wave is a closed polygon. It starts bottom-left, samples the sine every 8px up to
        // w+8 so the last point clears the right edge, then closes along the bottom. base is the
        // mean line as a fraction of height, amp is in pixels, and freq counts periods across the
        // width: 1.2 on a 1000px canvas gives a period of about 833px.
        fun wave(base: Float, amp: Float, freq: Float, px: Float, color: Color) {
            val p = Path()
            p.moveTo(0f, h)
            var x = 0f
            while (x <= w + 8f) {
                p.lineTo(x, h * base + sin((x / w) * freq * 2 * PI.toFloat() + px) * amp)
                x += 8f
            }
            p.lineTo(w, h); p.close()
            drawPath(p, color)
        }
        // Layers paint back to front. The second is mirrored in time and offset by one radian, and
        // the last, lowest wave is filled with the sheet color.
        wave(0.7f, h * 0.05f, 1.2f, phase, accent)
        wave(0.8f, h * 0.045f, 1.7f, -phase2 + 1f, wave2)
        wave(0.91f, h * 0.035f, 1.0f, phase2, sheet)
    }
}

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // The alpha is applied through graphicsLayer, so the whole button, label included, fades to
    // 0.38 over 250ms when disabled.
    val a by animateFloatAsState(if (enabled) 1f else 0.38f, tween(250), label = "btn")
    Box(
        modifier
            .height(56.dp)
            .graphicsLayer { alpha = a }
            .bounceClick(enabled, onClick = onClick)
            .clip(RoundedCornerShape(16.dp))
            .background(B.c.brand),
        contentAlignment = Alignment.Center,
    ) { Txt(text, style = Type.title.copy(fontWeight = FontWeight.Bold), color = Color.White) }
}

@Composable
fun OutlineButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, color: Color = B.c.ink, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // The border uses the same shape as the clip at 35% alpha, and there is no fill, so whatever
    // is behind shows through.
    Box(
        modifier.height(52.dp).bounceClick(enabled, onClick = onClick).clip(shape).border(1.5.dp, color.copy(0.35f), shape),
        contentAlignment = Alignment.Center,
    ) { Txt(text, style = Type.title.copy(fontSize = 16.sp), color = color) }
}

/** Hairline divider */
@Composable
fun Hairline(modifier: Modifier = Modifier) = Box(modifier.fillMaxWidth().height(1.dp).background(B.c.hairline))

@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // A short 16x3dp bar in the brand color leads the label.
        Box(Modifier.width(16.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(B.c.brand))
        // Uppercased in Turkish, so "i" becomes dotted "İ", not "I".
        Txt(text.uppercase(Locale("tr", "TR")), style = Type.label, color = B.c.muted, modifier = Modifier.padding(start = 8.dp))
    }
}

/** Soft card with hairline border */
@Composable
fun Surface(modifier: Modifier = Modifier, radius: Dp = 18.dp, content: @Composable BoxScope.() -> Unit) {
    // The border is drawn after the clip and the background, so it follows the same rounded
    // outline.
    val shape = RoundedCornerShape(radius)
    Box(
        modifier
            .clip(shape)
            .background(B.c.surface)
            .border(1.dp, B.c.hairline, shape),
        content = content,
    )
}

/** Animated color helper used for selectable chips/tabs. */
@Composable
fun selectedColor(selected: Boolean, on: Color, off: Color): Color =
    animateColorAsState(if (selected) on else off, tween(250), label = "sel").value

/** Hap biçimli, marka renginden laciverte geçişli ana düğme. */
@Composable
fun GradientPill(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) is a percentage, which makes fully round ends. The padding comes
    // after the background, so the gradient spans the text plus 32dp on each side.
    Box(
        modifier.height(52.dp).bounceClick(onClick = onClick).clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(B.c.brand, B.c.navy))).padding(horizontal = 32.dp),
        contentAlignment = Alignment.Center,
    ) { Txt(text, style = Type.title.copy(fontWeight = FontWeight.Bold), color = Color.White) }
}
