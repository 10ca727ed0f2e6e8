package com.telberen.app.ui

import android.graphics.RectF
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** 1..4 adımlı onboarding akışı. Sıra: merhaba → ad → yaş → kategoriler. */
@Composable
fun RootFlow(onDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var loaded by remember { mutableStateOf(false) }
    var step by remember { mutableIntStateOf(0) }
    var name by remember { mutableStateOf("") }
    var age by remember { mutableIntStateOf(25) }
    var picks by remember { mutableStateOf(setOf<String>()) }

    // The Unit key runs this once while RootFlow stays in composition, so the stored state is read
    // a single time.
    LaunchedEffect(Unit) {
        // Giriş yapmış ve adı daha önce kaydedilmiş kullanıcı adımları topluca atlar.
        if (VT.token(ctx) != null && (VT.kid(ctx) == null || VT.profileReady(ctx)) && VT.userName(ctx) != null) {
            onDone(); return@LaunchedEffect
        }
        if (VT.onboarded(ctx)) {
            step = 1 // tanıtımı zaten gördü: merhaba atlanır, kaldığı yerden (ad) devam
            VT.userName(ctx)?.let { name = it }
            VT.userAge(ctx)?.let { age = it }
        }
        loaded = true
    }
    // Returning here until the effect finishes keeps the flow from showing step 0 and then jumping
    // to the step restored from storage.
    if (!loaded) { Sync(); return }

    // Local storage is written first, and onDone runs without waiting for the network calls. A
    // server failure therefore never holds the user on this screen.
    fun persist() {
        TokenStore.setOnboarded(ctx)
        // A blank name is not stored locally, and the server receives it as null.
        if (name.isNotBlank()) TokenStore.setUserName(ctx, name)
        TokenStore.setUserAge(ctx, age)
        if (VT.token(ctx) != null) {
            scope.launch {
                // Both calls share one runCatching, so if updateMe throws, setAge is not
                // attempted.
                runCatching {
                    Api.updateMe(NameIn(name.ifBlank { null }), TokenStore.api(ctx))
                    // yaş da sunucuya yazılır
                    Api.setAge(KidAge(age), TokenStore.api(ctx))
                }.onFailure {
                    // Only a 401 clears the session. Every other failure is dropped silently.
                    if (it is ApiException && it.code == 401) { VT.clear(ctx); TokenStore.end() }
                }
            }
        }
        onDone()
    }

    // A missing kid entry selects the flow with the age step. Otherwise the flow without it is
    // used.
    if (VT.kid(ctx) == null) {
        KidFlow(step, name, { name = it }, age, { age = it }, picks, { picks = it }, { step = it }, ::persist)
    } else {
        ProfileFlow(step, name, { name = it }, picks, { picks = it }, { step = it }, ::persist)
    }
}

/** Tur sırası HER ZAMAN aynı (merhaba → ad → yaş → kategori); animasyon yöne dinamik tepki verir
 *  (ileri yukarı, geri aşağı). Kısa/uzun yol ilk kategori adımında belirlenir ve sonra
 *  dondurulur; yaş sonradan değişse de tur diğer akışa sıçramaz. */
@Composable
private fun KidFlow(
    step: Int, name: String, onName: (String) -> Unit,
    age: Int, onAge: (Int) -> Unit, picks: Set<String>, onPicks: (Set<String>) -> Unit,
    go: (Int) -> Unit, finish: () -> Unit,
) {
    var route by remember { mutableStateOf<Route?>(null) }
    // The first call stores its argument and every later call returns that stored route.
    // Recompositions of the category step therefore keep the first choice, even if age changes
    // afterwards.
    fun decideRoute(chosen: Route) = if (route != null) route!! else chosen.also { route = it }
    AnimatedContent(
        targetState = step,
        transitionSpec = {
            val forward = targetState > initialState
            slideInVertically(tween(DUR_FAST)) { full -> (if (forward) 1 else -1) * full / 7 } togetherWith
                slideOutVertically(tween(DUR_FAST)) { full -> (if (forward) -1 else 1) * full / 7 }
        },
        label = "onboardStep",
    ) { s ->
        when (s) {
            0 -> WelcomeStep { go(1) }
            1 -> NameStep(name, onName) { go(2) }
            2 -> AgeStep(age, onAge) { go(3) }
            else -> {
                // The route is decided only when the category step is first composed, from the age
                // at that moment. Ages below adultCap get the short list, and all others get the
                // adult list.
                val r = decideRoute(if (age < adultCap) Route.Short else Route.Long)
                if (r == Route.Short) ShortCatsStep(picks, onPicks, finish)
                else AdultCatsStep(picks, onPicks, finish)
            }
        }
    }
}

// ---- adımlar ----------------------------------------------------------------

@Composable
private fun AgeStep(age: Int, onAge: (Int) -> Unit, onNext: () -> Unit) {
    val haptic = LocalHapticFeedback.current
    // Each bound is exclusive: 17 gives "Genç okur", while 18 and 29 give "Yeni kuşak", and 30
    // gives "Aktif okur".
    val tagline = when {
        age < 18 -> "Genç okur"
        age < 30 -> "Yeni kuşak"
        age < 45 -> "Aktif okur"
        age < 60 -> "Deneyimli okur"
        else -> "Usta okur"
    }
    Column(
        Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 20.dp, bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.weight(1f))
        AnimatedContent(
            targetState = age,
            modifier = Modifier.staggered(0),
            transitionSpec = {
                // artan yaş aşağıdan yukarı, azalan yaş yukarıdan aşağı kayar
                if (targetState > initialState) {
                    (slideInVertically { it / 2 } + fadeIn(tween(160))) togetherWith
                        (slideOutVertically { -it / 2 } + fadeOut(tween(120)))
                } else {
                    (slideInVertically { -it / 2 } + fadeIn(tween(160))) togetherWith
                        (slideOutVertically { it / 2 } + fadeOut(tween(120)))
                }
            },
            label = "age",
        ) { shown -> Text(shown.toString(), style = Type.body.copy(fontSize = 64.sp)) }
        Txt("yaşındayım", Type.body.copy(fontSize = 17.sp), Modifier.staggered(1), B.c.muted)
        AnimatedContent(
            targetState = tagline,
            modifier = Modifier.padding(top = 10.dp),
            transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(150)) },
            label = "tag",
        ) { text -> Text(text, style = Type.body) }
        Spacer(Modifier.weight(1f))
        BrandSlider(
            age.toFloat(),
            {
                // toInt truncates, so 24.9 becomes 24. Haptics and onAge fire only when the whole
                // year changes, not on every drag frame.
                val v = it.toInt()
                if (v != age) {
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onAge(v)
                }
            },
            13f..80f,
            Modifier.staggered(2),
        )
        Spacer(Modifier.height(18.dp))
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(3), onClick = onNext)
    }
}

private enum class Route { Short, Long }

internal const val adultCap = 13
private const val DUR_FAST = 260
private const val DUR_MED = 420

// ---- atoms ------------------------------------------------------------------

@Composable
private fun StepShell(topBar: @Composable () -> Unit, stepKey: Int, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.statusBarsPadding().fillMaxSize()) {
            topBar()
            AnimatedContent(
                targetState = stepKey,
                modifier = Modifier.weight(1f),
                transitionSpec = { fadeIn(tween(DUR_MED)) togetherWith fadeOut(tween(DUR_FAST)) },
                label = "shell",
            ) { content() }
        }
    }
}

@Composable
private fun StaggerIn(visible: Boolean, delay: Int, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(DUR_MED, delayMillis = delay)) +
            slideInVertically(tween(DUR_MED, delayMillis = delay)) { it / 10 },
    ) { content() }
}

@Composable
private fun StaggerAt(phase: Int, index: Int, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    StaggerIn(phase >= index, 80 + 110 * index, modifier, content)

@Composable
private fun BrandMark(modifier: Modifier = Modifier, size: Int = 40) {
    // The corner radius and letter size scale with size: at 40 the radius is 12.5 dp and the
    // letter is 20 sp.
    Box(
        modifier = modifier.size(size.dp).background(C.accent, RoundedCornerShape((size / 3.2f).dp)),
        contentAlignment = Alignment.Center,
    ) { Text("H", style = Type.uiStrong.copy(color = C.ink, fontSize = (size / 2f).sp)) }
}

@Composable
private fun AgeGlyph(age: Int, color: Color, modifier: Modifier = Modifier) {
    val d = 1.4f
    Canvas(modifier) {
        // Every measurement in the glyph is a multiple of s, which is 6% of the shorter side, so
        // the drawing scales with the canvas.
        val w = size.width; val h = size.height; val s = minOf(w, h) * 0.06f
        fun t1(x: Float, aTop: Float, hair: Float) = RectF(x, h * .22f, x + s * .95f * (if (d >= 1.3f) 1.02f else .76f),
            h * .22f + s * 1.1f * aTop + (hair - .62f) * s * 1.3f)
        for (dx in listOf(s * 1.3f, -s * 1.3f)) {
            drawPath(path = Path().outlane(w / 2 + dx, h * .22f, s * .95f, s * 1.1f, t1(w / 2 + dx, 1f, 0f)), color = color)
        }
        val cxE = w / 2; val cyE = h * .54f; val b = s * (1.9f + (d - .7f) * .7f)
        drawOval(color, topLeft = Offset(cxE - b, cyE - b * .94f), size = Size(b * 2, b * 1.88f))
        // With eh = 1, pyC is 0, so the pupils sit at cyE - 0.22 × s.
        val eh = 1f; val pyC = d * (1 - eh); val px = s * .5f * 1.4f
        drawCircle(C.ink, s * .17f, Offset(cxE - px, pyC + cyE - s * .22f * (.7f + eh * .3f)))
        drawCircle(C.ink, s * .17f, Offset(cxE + px, pyC + cyE - s * .22f * (.7f + eh * .3f)))
        val aw = (.6f + eh * .5f) * d
        drawPath(Path().outlane(cxE - px, pyC + cyE + s * .55f, aw, s, RectF(cxE - px - aw, cyE + s * .55f, cxE - px + aw, cyE + s * .55f + s)),
            C.ink, style = Stroke(s * .14f, cap = StrokeCap.Round))
        drawPath(Path().outlane(cxE + px, pyC + cyE + s * .55f, aw, s, RectF(cxE + px - aw, cyE + s * .55f, cxE + px + aw, cyE + s * .55f + s)),
            C.ink, style = Stroke(s * .14f, cap = StrokeCap.Round))
        drawLine(color, Offset(cxE - b, cyE), Offset(cxE - .42f * s, cyE), s * .45f)
        drawLine(color, Offset(cxE + b, cyE), Offset(cxE + .42f * s, cyE), s * .45f)
        drawOval(C.ink, topLeft = Offset(w / 2 - s, cyE + b * .7f), size = Size(s * 2, s * 1.8f))
        drawOval(C.bg, topLeft = Offset(w / 2 - s * .45f, cyE + b * .7f + s * .25f),
            size = Size(s * .9f, s * 1.06f))
        drawPath(Path().apply { quadTo(w / 2, cyE + b * .7f + s * .25f, w / 2, cyE + b * .7f + s * 1.4f) },
            C.ink, style = Stroke(s * .12f, cap = StrokeCap.Round))
        val tt = 1f; val tailDrop = 1f
        drawOval(color, topLeft = Offset(cxE - b * 1.05f, cyE + b * .94f + tailDrop * b * tt * .7f), size = Size(b * .55f, b * .4f))
        drawLine(color, Offset(cxE + b * .95f, cyE + b * .55f), Offset(cxE + b + s * 1.05f, cyE + b * .1f + tailDrop * b * tt), s * .5f, StrokeCap.Round)
        drawCircle(color, .8f * s, Offset(cxE + b + s * 1.05f, cyE + b * .1f + tailDrop * b * tt + s * .5f))
    }
}

private fun Path.outlane(x: Float, y: Float, rx: Float, ry: Float, laneIn: RectF): Path {
    // The arc starts at the left edge (-180°) and sweeps 180° through the top. Closing it yields
    // the upper half of the laneIn oval.
    addArc(Rect(laneIn.left, laneIn.top, laneIn.right, laneIn.bottom), -180f, 180f); close(); return this
}

@Composable
private fun CategoryPick(sel: Boolean, label: String, emoji: String, onClick: () -> Unit) {
    Row(
        Modifier.clip(RoundedCornerShape(999.dp)).background(if (sel) C.accent else C.card)
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(emoji, style = Type.size(15.sp))
        Spacer(Modifier.size(8.dp)); Text(label, style = Type.body.copy(color = if (sel) C.ink else C.text))
    }
}

@Composable
private fun IconBubble(color: Color, size: Int = 44, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.size(size.dp).clip(RoundedCornerShape((size / 3).dp)).background(color.copy(alpha = .13f)),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
private fun SectionLabel(text: String, modifier: Modifier = Modifier) =
    Text(text.uppercase(), style = Type.miniStrong.copy(color = C.muted, letterSpacing = 1.4.sp), modifier = modifier)

@Composable
private fun PolicyLinkRow(onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // 12.sp.value is the plain number 12, so the icon is a fixed 12 dp and does not follow the
        // font scale.
        Icon(Icons.Outlined.ErrorOutline, null, tint = C.muted, modifier = Modifier.size(12.sp.value.dp))
        Spacer(Modifier.size(6.dp))
        Text("Topluluk Kuralları • Gizlilik Politikası", style = Type.small.copy(color = C.muted))
        Spacer(Modifier.size(6.dp))
        Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, tint = C.accent, modifier = Modifier.size(12.sp.value.dp))
    }
}
