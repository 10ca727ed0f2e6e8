package com.telberen.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.R
import com.telberen.app.data.Profile
import kotlinx.coroutines.delay

/**
 * Onboarding in 5 steps: welcome → name → gender → age → interests, then a
 * short loading transition. The brand header animates its height per step.
 */

private const val LAST_STEP = 4
private val StepTitles = listOf(
    "",
    "Sana nasıl\nhitap edelim?",
    "Cinsiyetin?",
    "Kaç yaşındasın?",
    "Neler ilgini çekiyor?",
)

/**
 * initialStep is only the starting value on first composition. After a configuration change, the
 * saved step takes precedence over it.
 */
@Composable
fun OnboardingScreen(vm: MainViewModel, initialStep: Int = 0) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    // rememberSaveable so a configuration change keeps the current step
    // and the answers given so far.
    var step by rememberSaveable { mutableIntStateOf(initialStep) }
    var name by rememberSaveable { mutableStateOf("") }
    var gender by rememberSaveable { mutableStateOf<String?>(null) }
    var age by rememberSaveable { mutableIntStateOf(25) }
    var pickedCsv by rememberSaveable { mutableStateOf("") }
    // Interests are kept as one comma-joined string in saveable state. An empty string splits to
    // [""], which the filter drops, giving an empty set. An id containing a comma would be split
    // into two.
    val picked: Set<String> = remember(pickedCsv) {
        pickedCsv.split(',').filter { it.isNotEmpty() }.toSet()
    }
    // These use plain remember, so a configuration change resets them. Rotating during the loading
    // transition returns to the last step and cancels the pending save.
    var finishing by remember { mutableStateOf(false) }
    var showLogin by remember { mutableStateOf(false) }
    val c = B.c

    // Force light status-bar icons while on onboarding; restored on dispose.
    val view = LocalView.current
    // Keyed on Unit, so this runs once per entry. If the view's context is not an Activity, ctrl
    // is null and both calls do nothing.
    DisposableEffect(Unit) {
        val ctrl = (view.context as? android.app.Activity)?.window?.let { WindowCompat.getInsetsController(it, view) }
        ctrl?.isAppearanceLightStatusBars = false
        // The restored value comes from the background colour captured when the effect started.
        // Luminance above 0.5 means a light background, which needs dark icons.
        onDispose { ctrl?.isAppearanceLightStatusBars = c.bg.luminance() > 0.5f }
    }

    if (showLogin) {
        AuthDialog(
            AuthMode.Login,
            { showLogin = false },
            { _, u, p, done -> vm.login(u, p, done) },
        )
    }

    // Hardware/gesture back inside onboarding steps (>0) walks back a step;
    // the finish-loading transition is not cancellable.
    BackHandler(enabled = step > 0 && !finishing) { step-- }

    // Personalized loading transition, then persist via the view-model.
    LaunchedEffect(finishing) {
        // The wait restarts each time finishing turns true. If the screen leaves composition
        // within the 1700 ms, the coroutine is cancelled and finishOnboarding is never called.
        if (finishing) {
            delay(1700)
            // Gender stays null when skipped. Age is always sent, either 25 or whatever was last
            // chosen, even if the age step was skipped.
            vm.finishOnboarding(
                Profile(name.trim(), gender, age),
                picked,
            )
        }
    }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(c.bg),
    ) {
    val screenH = maxHeight
    // Header height per step (or fills the screen while loading).
    // Welcome starts tall, steps 1-3 share one height and the final
    // step settles shorter.
    val headerH by animateDpAsState(
        targetValue = when {
            // This goes 40 dp past the screen height, so the header covers everything while
            // loading. For a screen 800 dp tall, the targets are 400 (welcome), 264 (steps 1-3),
            // 192 (last step) and 840 (finishing).
            finishing -> screenH + 40.dp
            step == 0 -> screenH * 0.5f
            step == LAST_STEP -> screenH * 0.24f
            else -> screenH * 0.33f
        },
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessVeryLow),
        label = "headerH",
    )

    // Brand header with animated height; step indicators sit at its top and
    // the title block is pinned to its bottom.
    WaveHeader(Modifier.height(headerH))
    // This overlay has the same animated height as WaveHeader, so the indicators and title follow
    // the header as it resizes.
    Box(Modifier.fillMaxWidth().height(headerH), contentAlignment = Alignment.TopStart) {
        if (step != 0 && !finishing) {
            Column(
                Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 22.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                    // The back button is only shown when step is not 0, and BackHandler is
                    // disabled at 0. Between them, step cannot go below 0 from either path.
                    Box(
                        Modifier.size(40.dp).clip(CircleShape).bounceClick { step -= 1 },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Geri",
                            modifier = Modifier.size(24.dp),
                            tint = Color.White,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // Segmented progress: 4 segments, filled once reached
                    Row(
                        Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Segment i maps to step i, for steps 1 to LAST_STEP. At step 2, segments
                        // 1 and 2 are filled.
                        for (i in 1..4) {
                            val hit = step >= i
                            val f by animateFloatAsState(
                                targetValue = if (hit) 1f else 0f,
                                animationSpec = tween(600),
                                label = "seg$i",
                            )
                            Box(
                                Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.25f)),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Box(
                                    Modifier.fillMaxSize()
                                        .graphicsLayer {
                                            // Scaling with a transform origin at the left edge
                                            // makes the fill grow from the start side without
                                            // relaying out the track.
                                            scaleX = f
                                            transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0f, 0.5f)
                                        }
                                        .background(Color.White),
                                )
                            }
                        }
                    }
                }
                // The weighted spacer pushes the title to the bottom of the header.
                Spacer(Modifier.weight(1f))
                // Title slides and fades on step change; the final step
                // sits a bit higher.
                val titleBottom = if (step == LAST_STEP) 62.dp else 84.dp
                // getOrElse guards steps beyond the list. An empty title is replaced by a
                // non-breaking space so the Text still lays out one line of height instead of
                // collapsing.
                AnimatedContent(
                    targetState = step,
                    modifier = Modifier.padding(bottom = titleBottom),
                    transitionSpec = {
                        (
                            slideInVertically(tween(450)) { it / 2 } + fadeIn(tween(450))
                        ) togetherWith (
                            slideOutVertically(tween(250)) { -it / 2 } + fadeOut(tween(200))
                        )
                    },
                    label = "title",
                ) { s ->
                    Text(
                        StepTitles.getOrElse(s) { "" }.ifEmpty { "\u00A0" },
                        Modifier.padding(horizontal = 22.dp),
                        color = Color.White,
                        fontSize = 27.sp,
                        lineHeight = 32.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-0.6).sp,
                    )
                }
            }
        } else {
            // Welcome hero; while finishing it turns into the greeting.
            val a by animateFloatAsState(
                targetValue = if (finishing) 0f else 1f,
                animationSpec = tween(400),
                label = "welcomeA",
            )
            Column(
                Modifier.fillMaxSize().padding(bottom = 54.dp).statusBarsPadding(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The mark grows from 84 to 96 dp when loading starts.
                BrandMark(
                    if (finishing) 96.dp else 84.dp,
                    Modifier.staggered(0),
                    Color.White,
                    c.navy,
                )
                Txt(
                    "HABER AJANSI",
                    Type.display.copy(fontSize = 28.sp, fontWeight = FontWeight.Black, letterSpacing = 3.sp),
                    Modifier.padding(top = 16.dp).staggered(1),
                    Color.White,
                )
                if (finishing) {
                    // Alpha is 1 - a, so the greeting fades in over 400 ms while a falls to 0. The
                    // comma and name are added only when the name is not blank.
                    Txt(
                        "Hazırsın" + (if (name.isNotBlank()) ", " + name.trim() else ""),
                        Type.headline.copy(fontSize = 24.sp),
                        Modifier.padding(top = 18.dp).graphicsLayer { alpha = 1f - a },
                        Color.White,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    Txt(
                        "Haberin akışı, cebinde.",
                        Type.body.copy(fontSize = 17.sp),
                        Modifier.padding(top = 8.dp).staggered(2),
                        Color.White.copy(alpha = 0.85f),
                    )
                }
            }
        }
    }

    // ── Content ──
    if (!finishing) {
        // Content starts 18 dp above the header's bottom edge, so it overlaps the header slightly.
        // The padding follows the animated headerH.
        Box(Modifier.fillMaxSize().padding(top = headerH - 18.dp)) {
            // Direction comes from comparing the new step with the old one. Going forward, the new
            // page enters from the right by a third of the width and the old one exits left by a
            // quarter.
            AnimatedContent(
                targetState = step,
                transitionSpec = {
                    val forward = targetState > initialState
                    (
                        slideInHorizontally(spring(dampingRatio = 1f, stiffness = 200f)) { if (forward) it / 3 else -it / 3 } +
                            fadeIn(tween(350))
                    ) togetherWith (
                        slideOutHorizontally(tween(260)) { if (forward) -it / 4 else it / 4 } +
                            fadeOut(tween(180))
                    )
                },
                label = "content",
            ) { s ->
                val c = B.c
                // The else branch handles step 4 and any larger initialStep.
                when (s) {
                    0 -> WelcomeStep(
                        c,
                        onContinue = { step = 1 },
                        onLogin = { showLogin = true },
                    )
                    1 -> NameStep(c, name = name, onName = { name = it }, onContinue = { step = 2 })
                    // Picking a gender advances immediately. Skipping leaves gender unchanged,
                    // which is null if nothing was picked, or an earlier pick if the user came
                    // back to this step.
                    2 -> GenderStep(
                        c, gender = gender, onPick = { g ->
                            gender = g
                            step = 3
                        }, onSkip = { step = 3 }
                    )
                    // Continue and skip both go to step 4, so skipping still keeps the current age
                    // value.
                    3 -> AgeStep(
                        c,
                        age = age,
                        onAge = { age = it },
                        onContinue = { step = 4 },
                        onSkip = { step = 4 },
                    )
                    else -> InterestsStep(c, picked = picked, onPickedCsv = { pickedCsv = it }, enabled = true, onFinish = { finishing = true }, onSkip = { finishing = true })
                }
            }
        }
    }
    }
}

/**
 * The column scrolls so the button and login link remain reachable beneath a header that takes
 * half the screen.
 */
@Composable
private fun WelcomeStep(c: BrandColors, onContinue: () -> Unit, onLogin: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_news_welcome),
            contentDescription = null,
            modifier = Modifier.size(100.dp).padding(top = 14.dp, bottom = 6.dp),
            tint = Color.Unspecified,
        )
        Text(
            "Haber",
            color = c.text,
            fontSize = 34.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-1).sp,
        )
        Text(
            "Kişiselleştirilmiş güven puanlı haberler",
            modifier = Modifier.padding(top = 6.dp).padding(horizontal = 30.dp),
            color = c.muted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        GradientPill(
            text = "Keşfetmeye Başla",
            onClick = onContinue,
            modifier = Modifier.padding(top = 30.dp),
        )
        // Secondary action for returning users.
        Row(
            Modifier.padding(top = 22.dp).clickable(onClick = onLogin).padding(6.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            Text(
                "Zaten bir hesabım var",
                color = c.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.width(5.dp))
            Text(
                "Giriş Yap",
                color = c.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
