package com.telberen.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// ── 1. name ────────────────────────────────────────────────────────────────
@Composable
private fun NameStep(name: String, onName: (String) -> Unit, onNext: () -> Unit) {
    // Surrounding spaces do not count, so "  a " is too short. This single check gates both the
    // keyboard Done action and the button.
    val ok = name.trim().length >= 2
    val focus = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    val lineColor by animateColorAsState(
        if (focused) B.c.brand else B.c.hairline, tween(300), label = "line")
    val lineH by animateDpAsState(if (focused) 3.dp else 2.dp, label = "lineH")
    // Raise the keyboard shortly after the step appears.
    LaunchedEffect(Unit) { delay(650); runCatching { focus.requestFocus() } }

    Column(
        Modifier.fillMaxSize()
            .navigationBarsPadding().imePadding()
            .padding(horizontal = 28.dp).padding(top = 34.dp, bottom = 20.dp),
    ) {
        SectionLabel("Adın", Modifier.staggered(0))
        Box(Modifier.fillMaxWidth().padding(top = 12.dp).staggered(1)) {
            // The placeholder sits behind the field in the same Box and shows only while nothing
            // is typed; a single space hides it.
            if (name.isEmpty()) {
                Txt("Adını yaz", Type.display.copy(fontSize = 28.sp),
                    color = B.c.muted.copy(alpha = 0.45f))
            }
            BasicTextField(
                value = name, onValueChange = onName,
                textStyle = Type.display.copy(color = B.c.ink, fontSize = 28.sp),
                cursorBrush = SolidColor(B.c.brand), singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { if (ok) onNext() }),
                modifier = Modifier.fillMaxWidth().focusRequester(focus)
                    .onFocusChanged { focused = it.isFocused },
            )
        }
        // The animated field line.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp).height(lineH).background(lineColor))

        // The name becomes a greeting.
        val greet = if (ok) "Memnun oldum, ${name.trim()}." else "Sana adınla hitap edeceğiz."
        // Keyed on the whole text, so once the name is valid every keystroke replays the slide.
        AnimatedContent(greet, label = "greet", modifier = Modifier.padding(top = 14.dp),
            transitionSpec = {
                (slideInVertically { it / 2 } + fadeIn()) togetherWith
                    (slideOutVertically { -it / 2 } + fadeOut())
            },
        ) {
            Txt(it, Type.body.copy(fontWeight = FontWeight.SemiBold), color = B.c.muted)
        }

        Spacer(Modifier.weight(1f))
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(3), enabled = ok, onClick = onNext)
    }
}

// ── 2. topics ──────────────────────────────────────────────────────────────
@Composable
fun TopicsStep(
    topics: Map<String, Int>, presets: List<TopicPreset>,
    onToggle: (String) -> Unit, onNext: () -> Unit,
) {
    val chosen = topics.size
    // The thresholds are 0, then 1–2, then 3–5, then 6 or more chosen topics.
    val stage = when {
        chosen == 0 -> "Birkaç konu seç."
        chosen < 3 -> "Güzel başlangıç."
        chosen < 6 -> "Tamam, yeterli."
        else -> "Mükemmel seçim."
    }
    Column(
        Modifier.fillMaxSize().navigationBarsPadding()
            .padding(horizontal = 28.dp).padding(top = 34.dp),
    ) {
        // Live count.
        AnimatedContent(chosen, label = "count", transitionSpec = {
            (slideInVertically { it } + fadeIn()) togetherWith
                (slideOutVertically { -it } + fadeOut())
        }) { c ->
            Txt("$c seçili", Type.label, color = B.c.brand,
                modifier = Modifier.background(B.c.brand.copy(alpha = 0.10f),
                    RoundedCornerShape(100.dp)).padding(horizontal = 10.dp, vertical = 5.dp))
        }
        Txt(stage, Type.hero, modifier = Modifier.padding(top = 12.dp).staggered(0))

        // Taking the remaining height keeps the button pinned to the bottom however many chips
        // there are.
        FlowRow(
            Modifier.fillMaxWidth().padding(top = 24.dp).weight(1f).staggered(1),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            presets.forEach { p ->
                val sel = topics.containsKey(p.category)
                val shape = RoundedCornerShape(100.dp)
                val bg by animateColorAsState(if (sel) B.c.brand else Color.Transparent, tween(160), label = "chipBg")
                val fg by animateColorAsState(if (sel) AppIcon else B.c.ink, tween(160), label = "chipFg")
                // This is remembered by position in the loop, not by category, so if presets are
                // reordered, press and ripple state stay with the slot.
                val down = remember { MutableInteractionSource() }
                val pr by down.collectIsPressedAsState()
                val sc by animateFloatAsState(if (pr) 0.95f else 1f, spring(stiffness = Spring.StiffnessLow), label = "sc")
                val fire = remember { mutableStateOf(0) }
                // A ripple on the tapped chip.
                Box(
                    Modifier.graphicsLayer { scaleX = sc; scaleY = sc }
                        .background(bg, shape)
                        .then(if (sel) Modifier else Modifier.border(1.dp, B.c.hairline, shape))
                        .clip(shape)
                        .clickable(interactionSource = down, indication = null) {
                            // The counter is bumped before toggling; the ripple then recomposes
                            // with the colour of the new selection state.
                            fire.value++ ; onToggle(p.category)
                        }
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                ) {
                    Ripple(fire, if (sel) AppIcon.copy(alpha = 0.35f) else B.c.brand.copy(alpha = 0.3f))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Txt(p.label, Type.body.copy(fontWeight = FontWeight.SemiBold), color = fg)
                        // Each chip reveals its reader count when chosen.
                        AnimatedVisibility(visible = sel, enter = expandHorizontally(),
                            exit = shrinkHorizontally()) {
                            Txt(" · ${compactCount(p.readers)}", Type.caption, color = fg.copy(alpha = 0.85f))
                        }
                    }
                }
            }
        }

        // At least one topic must be chosen to continue.
        PrimaryButton("Devam", Modifier.fillMaxWidth().padding(vertical = 20.dp).staggered(2),
            enabled = chosen > 0, onClick = onNext)
    }
}

// A ripple expanding and fading, drawn on a Canvas.
@Composable
private fun BoxScope.Ripple(trigger: MutableState<Int>, color: Color) {
    // Starting at 1 means the Canvas draws nothing until the first tap.
    val progress = remember { Animatable(1f) }            // 1 = nothing playing
    val cx = remember { mutableFloatStateOf(0f) }; val cy = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(trigger.value) {
        // Keyed on the counter, so each tap restarts the animation from zero. The initial value 0
        // plays nothing, so chips do not ripple on first composition.
        if (trigger.value > 0) { progress.snapTo(0f); progress.animateTo(1f, tween(400)) }
    }
    Canvas(Modifier.matchParentSize()) {
        if (progress.value < 1f) {
            // Alpha falls from 0.6 to 0 while the radius grows from 10 px. For example, on a 200
            // px wide chip halfway through, the radius is 10 + 0.5 × 200 × 0.85 = 95 px and alpha
            // is 0.3.
            drawCircle(color.copy(alpha = (1f - progress.value) * 0.6f),
                radius = 10f + progress.value * size.maxDimension * 0.85f,
                center = Offset(cx.floatValue, cy.floatValue))
        }
    }
}

/**
 * Values under 1_000, including negatives, are printed as they are.
 */
private fun compactCount(n: Long): String = when {
    // Uses the default locale, so the decimal separator follows the device; 1_250_000 gives "1.3M"
    // or "1,3M".
    n >= 1_000_000 -> "${"%.1f".format(n / 1_000_000.0)}M"
    n >= 1_000 -> "${"%.1f".format(n / 1_000.0)}K"
    else -> n.toString()
}
