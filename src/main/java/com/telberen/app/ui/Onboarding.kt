/*
 * Runs a first-launch flow that collects a display name, a gender code, an age and a set of
 * category slugs, then passes them to the view-model's finishOnboarding after a timed greeting.
 * OnboardingScreen keeps every answer in saveable state and gives each step composable only the
 * current value plus callbacks, so the steps write back through lambdas rather than owning
 * answers. One step counter drives three parts together: the animated header height, the progress
 * segments and title inside that header, and the sliding content beneath it. Setting finishing
 * hides the content, grows the header past the screen's height, disables back and starts the
 * delayed save. TopicsStep, with its Ripple and compactCount helpers, is a chip picker driven by a
 * map of chosen topics, and OnboardingScreen does not call it.
 */
package com.telberen.app.ui

import android.graphics.RectF
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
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
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.R
import com.telberen.app.data.Category
import com.telberen.app.data.Profile
import com.telberen.app.ui.B.c
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Onboarding in 5 steps: welcome → name → gender → age → interests, then a
 * short loading transition. The brand header animates its height per step.
 */

private const val LAST_STEP = 4
/**
 * Indexed by the step number; index 0 is empty because the welcome step shows the hero instead of
 * a title, and the last index must match LAST_STEP.
 */
private val StepTitles = listOf(
    "",
    "Sana nasıl\nhitap edelim?",
    "Cinsiyetin?",
    "Kaç yaşındasın?",
    "Neler ilgini çekiyor?",
)

/**
 * Entry composable for the flow; initialStep lets a caller open directly at a later step, and any
 * value above 3 falls through to the interests step in the content switch.
 */
@Composable
fun OnboardingScreen(vm: MainViewModel, initialStep: Int = 0) {
    // Only categories, loading and error are read from this state, and only by the interests step.
    val ui by vm.ui.collectAsStateWithLifecycle()
    // rememberSaveable so a configuration change keeps the current step
    // and the answers given so far.
    var step by rememberSaveable { mutableIntStateOf(initialStep) }
    // Holds the raw typed text; it is trimmed only when judged by NameStep and when saved.
    var name by rememberSaveable { mutableStateOf("") }
    // Null means nothing picked yet; a pick stores one of the codes from GENDERS, never the
    // display label.
    var gender by rememberSaveable { mutableStateOf<String?>(null) }
    // Starting value shown by the age step when the user has not moved the slider.
    var age by rememberSaveable { mutableIntStateOf(25) }
    // The chosen slugs are stored as one comma-joined string, a plain String that rememberSaveable
    // can save; the Set form is rebuilt from it below.
    var pickedCsv by rememberSaveable { mutableStateOf("") }
    // Recomputed only when pickedCsv changes. For example "spor,teknoloji" gives {spor,
    // teknoloji}, and an empty string splits into one empty item that the filter drops, giving an
    // empty set.
    val picked: Set<String> = remember(pickedCsv) {
        pickedCsv.split(',').filter { it.isNotEmpty() }.toSet()
    }
    // Plain remember, not saveable: once true it is never set back to false here, and it drives
    // the loading header, hides the content and starts the delayed save.
    var finishing by remember { mutableStateOf(false) }
    // Controls whether the login dialog is shown over the flow.
    var showLogin by remember { mutableStateOf(false) }
    val c = B.c

    // Force light status-bar icons while on onboarding; restored on dispose.
    val view = LocalView.current
    // Keyed on Unit, so the insets controller is fetched once when the screen enters composition
    // and the reset runs once when it leaves.
    DisposableEffect(Unit) {
        // If the view's context is not an Activity, ctrl stays null and both the set here and the
        // reset on dispose do nothing.
        val ctrl = (view.context as? android.app.Activity)?.window?.let { WindowCompat.getInsetsController(it, view) }
        // False asks for light icons, which sit on the coloured header this screen always draws at
        // the top.
        ctrl?.isAppearanceLightStatusBars = false
        // On leaving, icon style follows the background luminance: above 0.5, as with a white
        // background at 1.0, dark icons are requested; otherwise light ones.
        onDispose { ctrl?.isAppearanceLightStatusBars = c.bg.luminance() > 0.5f }
    }

    if (showLogin) {
        // The first lambda closes the dialog; the second drops its first argument and forwards the
        // username, password and completion callback to vm.login.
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
        // The effect restarts whenever finishing changes, so this guard keeps the initial false
        // run from saving anything.
        if (finishing) {
            // Keeps the greeting visible for 1.7 seconds before saving; name, gender, age and
            // picked are read after the wait, and with back disabled they cannot change meanwhile.
            delay(1700)
            // The name is trimmed here, so "  Ayşe " is saved as "Ayşe"; gender may still be null.
            vm.finishOnboarding(
                Profile(name.trim(), gender, age),
                picked,
            )
        }
    }

    // BoxWithConstraints supplies maxHeight, which every header height below is taken as a
    // fraction of.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(c.bg),
    ) {
    // Worked values for an 800dp tall screen: welcome 400dp, steps 1 to 3 264dp, the last step
    // 192dp, and 840dp while finishing.
    val screenH = maxHeight
    // Header height per step (or fills the screen while loading).
    // Welcome starts tall, steps 1-3 share one height and the final
    // step settles shorter.
    val headerH by animateDpAsState(
        targetValue = when {
            // 40dp taller than the screen so the header's lower edge is pushed out of view and the
            // header alone fills the display during the greeting.
            finishing -> screenH + 40.dp
            // Checked before LAST_STEP, so a LAST_STEP of 0 would still get the welcome height.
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
    // Shares headerH with WaveHeader so the overlaid controls and title resize with the drawn
    // header.
    Box(Modifier.fillMaxWidth().height(headerH), contentAlignment = Alignment.TopStart) {
        // Steps 1 to 4 get the back arrow, progress and step title; the welcome step and the
        // finishing phase both use the hero branch below.
        if (step != 0 && !finishing) {
            Column(
                Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 22.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                    // Tapping walks back one step like the system back; this arrow only exists on
                    // steps 1 and up, so step cannot drop below 0 through it.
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
                    // Gap between the back arrow and the progress segments.
                    Spacer(Modifier.width(10.dp))
                    // Segmented progress: 4 segments, filled once reached
                    Row(
                        Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One segment per question step. Segment i is full once step reaches i, so
                        // at step 2 segments 1 and 2 are full and 3 and 4 show only the faint
                        // track.
                        for (i in 1..4) {
                            val hit = step >= i
                            // Each segment animates its own fill between 0 and 1 over 600ms, so
                            // stepping back empties it again.
                            val f by animateFloatAsState(
                                targetValue = if (hit) 1f else 0f,
                                animationSpec = tween(600),
                                label = "seg$i",
                            )
                            // The 25%-alpha white track that stays visible behind an unfilled
                            // segment.
                            Box(
                                Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.25f)),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The white fill is the full segment scaled horizontally by f
                                // rather than resized, so layout never changes during the
                                // animation.
                                Box(
                                    Modifier.fillMaxSize()
                                        .graphicsLayer {
                                            scaleX = f
                                            // Pivot at the left edge, so the fill grows rightwards
                                            // instead of from the middle.
                                            transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0f, 0.5f)
                                        }
                                        .background(Color.White),
                                )
                            }
                        }
                    }
                }
                // Pushes the title block to the bottom of the header whatever its animated height.
                Spacer(Modifier.weight(1f))
                // Title slides and fades on step change; the final step
                // sits a bit higher.
                val titleBottom = if (step == LAST_STEP) 62.dp else 84.dp
                // The new title rises from half its height below while the old one leaves upward;
                // the exit is shorter than the entry, so the outgoing text clears first.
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
            // The 54dp bottom padding lifts the centred hero above the point where the content
            // area overlaps the header.
            Column(
                Modifier.fillMaxSize().padding(bottom = 54.dp).statusBarsPadding(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The mark grows from 84dp to 96dp when finishing starts; the size is switched,
                // not animated, here.
                BrandMark(
                    if (finishing) 96.dp else 84.dp,
                    Modifier.staggered(0),
                    Color.White,
                    c.navy,
                )
                // Shown in both the welcome and the finishing state, so only the line below it
                // changes.
                Txt(
                    "HABER AJANSI",
                    Type.display.copy(fontSize = 28.sp, fontWeight = FontWeight.Black, letterSpacing = 3.sp),
                    Modifier.padding(top = 16.dp).staggered(1),
                    Color.White,
                )
                // While finishing, the tagline is swapped for a greeting that fades in as a goes
                // to 0, reaching full alpha after 400ms.
                if (finishing) {
                    // A blank name gives just "Hazırsın"; otherwise the trimmed name is appended
                    // after a comma, e.g. "Hazırsın, Ayşe".
                    Txt(
                        "Hazırsın" + (if (name.isNotBlank()) ", " + name.trim() else ""),
                        Type.headline.copy(fontSize = 24.sp),
                        Modifier.padding(top = 18.dp).graphicsLayer { alpha = 1f - a },
                        Color.White,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    // Tagline shown under the wordmark on the welcome step.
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
        // Content starts 18dp above the header's bottom edge so it overlaps the header, and it
        // follows headerH as the header animates.
        Box(Modifier.fillMaxSize().padding(top = headerH - 18.dp)) {
            // Direction comes from comparing step values: going forward, new content enters from a
            // third of the width to the right and the old leaves a quarter to the left; going back
            // mirrors this.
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
                // s is the step this content slot is drawing, which during a transition may differ
                // from the current step value.
                when (s) {
                    // Continue moves to step 1; the login link only opens the dialog and leaves
                    // the step unchanged.
                    0 -> WelcomeStep(
                        c,
                        onContinue = { step = 1 },
                        onLogin = { showLogin = true },
                    )
                    // Input is capped at 40 characters by take, so pasting longer text keeps only
                    // the first 40.
                    1 -> NameStep(name = name, onName = { name = it.take(40) }, onNext = { step = 2 })
                    // Picking a gender only marks it; "Devam" moves on once one is picked.
                    2 -> GenderStep(gender = gender, onGender = { gender = it }, onNext = { step = 3 })
                    // Each question step only sets step to the next number; none of them writes to
                    // finishing.
                    3 -> AgeStep(age = age, onAge = { age = it }, onNext = { step = 4 })
                    else -> InterestsStep(
                        ui.categories, ui.loading, ui.error != null, picked,
                        onRetry = { vm.load() },
                        onToggle = { slug -> pickedCsv = (if (slug in picked) picked - slug else picked + slug).joinToString(",") },
                        onFinish = { finishing = true },
                    )
                }
            }
        }
    }
    }
}

/**
 * Welcome content used by OnboardingScreen; it takes its colour set as a parameter and shares its
 * name with the parameterless-colour overload below.
 */
@Composable
private fun WelcomeStep(c: BrandColors, onContinue: () -> Unit, onLogin: () -> Unit, modifier: Modifier = Modifier) {
    // Scrollable so the icon, texts and buttons stay reachable when the space left under the tall
    // welcome header is short.
    Column(
        modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        // Color.Unspecified keeps the drawable's own colours instead of tinting it.
        Icon(
            painter = painterResource(R.drawable.ic_news_welcome),
            contentDescription = null,
            modifier = Modifier.size(100.dp).padding(top = 14.dp, bottom = 6.dp),
            tint = Color.Unspecified,
        )
        // Large wordmark under the icon.
        Text(
            "Haber",
            color = c.ink,
            fontSize = 34.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-1).sp,
        )
        // Centred subtitle, padded 30dp on each side so it wraps before the screen edges.
        Text(
            "Kişiselleştirilmiş güven puanlı haberler",
            modifier = Modifier.padding(top = 6.dp).padding(horizontal = 30.dp),
            color = c.muted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        // Primary action; it advances the flow through onContinue.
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
            // The row's whole area, including the 6dp padding after clickable, opens login, not
            // just the coloured text.
            Text(
                "Zaten bir hesabım var",
                color = c.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            // Gap between the muted prompt and the brand-coloured action word.
            Spacer(Modifier.width(5.dp))
            // Brand colour and bold weight set the action word apart from the prompt.
            Text(
                "Giriş Yap",
                color = c.brand,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// Welcome step: the headline, the list of benefits, the primary button and the login link.
@Composable internal fun WelcomeStep(onNext: () -> Unit, onLogin: () -> Unit) = Column(
    Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 34.dp, bottom = 20.dp),
    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Stagger index 2 is the first used here; the benefit rows continue at 3 to 5, and the button,
    // link and note take 6, 7 and 8 so they appear in reading order.
    Txt("İlgilendiğin haberler, anında cebinde.", Type.display.copy(fontSize = 26.sp, lineHeight = 33.sp),
        Modifier.staggered(2))
    // Space between the headline and the benefit list.
    Spacer(Modifier.height(22.dp))
    // Three fixed benefit lines, each a dot plus text, staggered by their index.
    listOf("Seçtiğin konulardan anlık bildirim", "Ana ekranında son haberleri gösteren widget",
        "Üyelik ve şifre yok").forEachIndexed { i, line ->
        Row(Modifier.padding(bottom = 14.dp).staggered(i + 3), verticalAlignment = Alignment.CenterVertically) {
            // 8dp brand-coloured bullet dot.
            Box(Modifier.size(8.dp).clip(CircleShape).background(B.c.brand))
            // Benefit text indented 14dp from its bullet.
            Txt(line, Type.body, Modifier.padding(start = 14.dp))
        }
    }
    // Takes the spare height so the button and links sit at the bottom of the column.
    Spacer(Modifier.weight(1f))
    // Primary button; it advances through onNext.
    PrimaryButton("Başlayalım", Modifier.fillMaxWidth().staggered(6), onClick = onNext)
    // Login link styled as text; bounceClick gives it the same tap feedback used elsewhere in the
    // flow.
    Txt("Zaten hesabım var · Giriş yap", Type.title.copy(fontSize = 15.sp),
        Modifier.fillMaxWidth().padding(top = 16.dp).bounceClick(onClick = onLogin).staggered(7),
        B.c.brand, textAlign = TextAlign.Center)
    // Small centred note under the login link.
    Txt("Hesap isteğe bağlıdır. Adın, yaşın ve cinsiyetin yalnızca sana uygun haberleri seçmek için kullanılır.",
        Type.small.copy(fontSize = 12.sp),
        Modifier.fillMaxWidth().padding(top = 12.dp).staggered(8), B.c.muted, textAlign = TextAlign.Center)
}

// ── 1. name ────────────────────────────────────────────────────────────────
@Composable
internal fun NameStep(name: String, onName: (String) -> Unit, onNext: () -> Unit) {
    // At least two characters after trimming: "A" and " a " fail, "Al" passes. This gates the
    // button, the keyboard Done action and the greeting text alike.
    val ok = name.trim().length >= 2
    // Created once per step appearance and attached to the text field below.
    val focus = remember { FocusRequester() }
    // Updated from the field's focus callback; it drives the underline colour and thickness.
    var focused by remember { mutableStateOf(false) }
    // The underline turns brand-coloured while the field has focus and fades back to the hairline
    // colour when it loses it.
    val lineColor by animateColorAsState(
        if (focused) B.c.brand else B.c.hairline, tween(300), label = "line")
    // Underline thickens from 2dp to 3dp while focused.
    val lineH by animateDpAsState(if (focused) 3.dp else 2.dp, label = "lineH")
    // Raise the keyboard shortly after the step appears.
    LaunchedEffect(Unit) { delay(650); runCatching { focus.requestFocus() } }

    // imePadding lifts the column above the keyboard so the Devam button stays visible while
    // typing.
    Column(
        Modifier.fillMaxSize()
            .navigationBarsPadding().imePadding()
            .padding(horizontal = 28.dp).padding(top = 34.dp, bottom = 20.dp),
    ) {
        // Field label above the input.
        SectionLabel("Adın", Modifier.staggered(0))
        // The placeholder and the field share this Box, so the hint is drawn in the same place,
        // behind the field.
        Box(Modifier.fillMaxWidth().padding(top = 12.dp).staggered(1)) {
            // The hint shows only while the text is empty, and disappears with the first typed
            // character.
            if (name.isEmpty()) {
                Txt("Adını yaz", Type.display.copy(fontSize = 28.sp),
                    color = B.c.muted.copy(alpha = 0.45f))
            }
            // Done on the keyboard advances only when ok; otherwise it does nothing and the step
            // stays put.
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
        // Keyed on the greeting text itself, so it animates when ok flips and again on every
        // change to the typed name once the name is valid.
        AnimatedContent(greet, label = "greet", modifier = Modifier.padding(top = 14.dp),
            transitionSpec = {
                (slideInVertically { it / 2 } + fadeIn()) togetherWith
                    (slideOutVertically { -it / 2 } + fadeOut())
            },
        ) {
            // Greeting drawn in muted semi-bold body text.
            Txt(it, Type.body.copy(fontWeight = FontWeight.SemiBold), color = B.c.muted)
        }

        // Pushes the button to the bottom of the column.
        Spacer(Modifier.weight(1f))
        // Disabled until the trimmed name has two characters, matching the Done key rule.
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(3), enabled = ok, onClick = onNext)
    }
}

// ── 2. topics ──────────────────────────────────────────────────────────────
/** Hazır konu: kategori slug'ı, görünen adı ve okur sayısı. */
data class TopicPreset(val category: String, val label: String, val readers: Long)

/** Seçili çipin yazı rengi. */
val AppIcon = Color.White

/**
 * Chip picker keyed by category: a key present in topics means that preset is chosen, and only the
 * map's keys are read here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TopicsStep(
    topics: Map<String, Int>, presets: List<TopicPreset>,
    onToggle: (String) -> Unit, onNext: () -> Unit,
) {
    // Number of chosen topics; it drives the heading, the animated counter and whether Devam is
    // enabled.
    val chosen = topics.size
    // The heading steps up with the count: 0, 1 to 2, 3 to 5, then 6 or more. Choosing 4 topics
    // gives "Tamam, yeterli.".
    val stage = when {
        chosen == 0 -> "Birkaç konu seç."
        chosen < 3 -> "Güzel başlangıç."
        chosen < 6 -> "Tamam, yeterli."
        else -> "Mükemmel seçim."
    }
    // No bottom padding here; the button below carries its own vertical padding.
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
        // The stage heading, switched in place without animation.
        Txt(stage, Type.hero, modifier = Modifier.padding(top = 12.dp).staggered(0))

        // weight(1f) gives the chips all height left between the heading and the button; chips
        // wrap onto new lines with 10dp gaps.
        FlowRow(
            Modifier.fillMaxWidth().padding(top = 24.dp).weight(1f).staggered(1),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Every animation and interaction value below is remembered per chip, by its position
            // in presets.
            presets.forEach { p ->
                val sel = topics.containsKey(p.category)
                // A 100dp corner radius rounds chips of ordinary height into pill ends.
                val shape = RoundedCornerShape(100.dp)
                // Selected chips fill with the brand colour; unselected ones are transparent and
                // rely on the border added below.
                val bg by animateColorAsState(if (sel) B.c.brand else Color.Transparent, tween(160), label = "chipBg")
                val fg by animateColorAsState(if (sel) AppIcon else B.c.ink, tween(160), label = "chipFg")
                // Shared with clickable so the pressed state can drive the scale, with the default
                // indication turned off.
                val down = remember { MutableInteractionSource() }
                val pr by down.collectIsPressedAsState()
                // Shrinks to 95% while held and springs back on release.
                val sc by animateFloatAsState(if (pr) 0.95f else 1f, spring(stiffness = Spring.StiffnessLow), label = "sc")
                // Tap counter for this chip's Ripple; its value is the effect key there, so each
                // increment replays the ring.
                val fire = remember { mutableStateOf(0) }
                // A ripple on the tapped chip.
                Box(
                    Modifier.graphicsLayer { scaleX = sc; scaleY = sc }
                        .background(bg, shape)
                        .then(if (sel) Modifier else Modifier.border(1.dp, B.c.hairline, shape))
                        .clip(shape)
                        .clickable(interactionSource = down, indication = null) {
                            // The counter rises before onToggle, so the ring plays on both
                            // selecting and deselecting.
                            fire.value++ ; onToggle(p.category)
                        }
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                ) {
                    // Ring colour is chosen to show on the chip's current fill: translucent white
                    // on a chosen chip, translucent brand colour on an unchosen one.
                    Ripple(fire, if (sel) AppIcon.copy(alpha = 0.35f) else B.c.brand.copy(alpha = 0.3f))
                    // Label and reader count laid out side by side.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Label colour follows the animated foreground, so it crossfades with the
                        // fill.
                        Txt(p.label, Type.body.copy(fontWeight = FontWeight.SemiBold), color = fg)
                        // Each chip reveals its reader count when chosen.
                        AnimatedVisibility(visible = sel, enter = expandHorizontally(),
                            exit = shrinkHorizontally()) {
                            // Reader count expands in beside the label when chosen and shrinks
                            // away when unchosen, so the chip's width animates.
                            Txt(" · ${compactCount(p.readers)}", Type.caption, color = fg.copy(alpha = 0.85f))
                        }
                    }
                }
            }
        }

        // Disabled until at least one topic is chosen.
        PrimaryButton("Devam", Modifier.fillMaxWidth().padding(vertical = 20.dp).staggered(2),
            enabled = chosen > 0, onClick = onNext)
    }
}

// A ripple expanding and fading, drawn on a Canvas.
@Composable
private fun BoxScope.Ripple(trigger: MutableState<Int>, color: Color) {
    // Starting at 1 means the first draw paints nothing, because the Canvas draws only below 1.
    val progress = remember { Animatable(1f) }            // 1 = nothing playing
    // The ring's centre coordinates, read in the draw block.
    val cx = remember { mutableFloatStateOf(0f) }; val cy = remember { mutableFloatStateOf(0f) }
    // Keyed on the counter value; the first composition with value 0 runs the effect but the guard
    // skips it.
    LaunchedEffect(trigger.value) {
        // Snapping to 0 first restarts the ring even if a previous one was still expanding, then
        // it grows back to 1 over 400ms.
        if (trigger.value > 0) { progress.snapTo(0f); progress.animateTo(1f, tween(400)) }
    }
    // matchParentSize sizes the canvas to the chip without affecting the chip's own measured size.
    Canvas(Modifier.matchParentSize()) {
        if (progress.value < 1f) {
            // At progress 0.5 on a chip whose larger side is 200px, the radius is 10 + 0.5 × 200 ×
            // 0.85 = 95px and the alpha 0.5 × 0.6 = 0.3, so the ring widens while fading out.
            drawCircle(color.copy(alpha = (1f - progress.value) * 0.6f),
                radius = 10f + progress.value * size.maxDimension * 0.85f,
                center = Offset(cx.floatValue, cy.floatValue))
        }
    }
}

/**
 * Shortens a count to one decimal with a K or M suffix; String.format uses the default locale, so
 * the decimal mark can be a comma.
 */
private fun compactCount(n: Long): String = when {
    // Checked first so millions never fall into the K branch: 1_250_000 gives "1.3M" in a locale
    // whose decimal mark is a dot.
    n >= 1_000_000 -> "${"%.1f".format(n / 1_000_000.0)}M"
    // 12_345 gives "12.3K" in such a locale; anything under 1000, including zero and negatives, is
    // printed unchanged.
    n >= 1_000 -> "${"%.1f".format(n / 1_000.0)}K"
    else -> n.toString()
}

// Stored gender code paired with its display label.
val GENDERS = listOf(
    "kadin" to "Kadın",
    "erkek" to "Erkek",
    "diger" to "Diğer",
    "belirtmek-istemiyorum" to "Belirtmek istemiyorum"
)

/** Cinsiyet kodunun etiketi; bilinmeyen ya da boş kod için null. */
fun genderLabel(code: String?): String? = GENDERS.firstOrNull { it.first == code }?.second

/**
 * Shows one OptionRow per entry in GENDERS; a tap reports the code through onGender and the row
 * lights up once the parent passes that code back.
 */
@Composable
internal fun GenderStep(gender: String?, onGender: (String) -> Unit, onNext: () -> Unit) {
    // Extra bottom padding keeps the Devam button clear of the navigation bar inset.
    Column(
        Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 30.dp, bottom = 20.dp)
    ) {
        // Muted hint above the options.
        Txt(
            "İstersen belirtmeyebilirsin.", Type.body,
            Modifier.padding(bottom = 18.dp).staggered(0), B.c.muted
        )
        // Stagger indices start at 1 after the hint's 0, so the four rows enter in list order.
        GENDERS.forEachIndexed { index, (code, label) ->
            OptionRow(label, gender == code, Modifier.padding(bottom = 12.dp).staggered(index + 1)) { onGender(code) }
        }
        // Pushes the button to the bottom of the column.
        Spacer(Modifier.weight(1f))
        // Passes gender != null as the third argument, so the value depends on whether any code
        // has been picked.
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(6), gender != null, onNext)
    }
}

// Selectable option row with animated border and background colours, a title text and a check dot.
@Composable
private fun OptionRow(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Border and fill colours crossfade over 250ms when selected changes.
    val border by animateColorAsState(if (selected) c.brand else c.hairline, tween(250), label = "optB")
    val bg by animateColorAsState(if (selected) c.brandSoft else c.surface, tween(250), label = "optBg")
    val shape = RoundedCornerShape(16.dp)
    // bounceClick is applied before clip, background and border, so the whole rounded row reacts
    // to the tap.
    Row(
        modifier.fillMaxWidth()
            .bounceClick(onClick = onClick)
            .clip(shape)
            .background(bg)
            .border(if (selected) 2.dp else 1.dp, border, shape)
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take the row's free width and pushes the check dot to the end;
        // a selected row uses bold text.
        Txt(label, style = Type.title.copy(fontWeight = if(selected) FontWeight.Bold else FontWeight.Medium), modifier = Modifier.weight(1f))
        // The check dot reflects the same selected flag as the colours and weight.
        CheckDot(selected = selected)
    }
}

/**
 * The age is chosen with a slider over 13 to 80 and shown as a large animated number with a
 * tagline for its range.
 */
@Composable
internal fun AgeStep(age: Int, onAge: (Int) -> Unit, onNext: () -> Unit) {
    // Used to give a haptic tick each time the whole-number age changes.
    val haptic = LocalHapticFeedback.current
    // Age bands: under 18, 18 to 29, 30 to 44, 45 to 59, then 60 and over. The default 25 gives
    // "Yeni kuşak".
    val tagline = when {
        age < 18 -> "Genç okur"
        age < 30 -> "Yeni kuşak"
        age < 45 -> "Aktif okur"
        age < 60 -> "Deneyimli okur"
        else -> "Usta okur"
    }
    // Centred column with the number block kept between two flexible spacers.
    Column(
        Modifier.fillMaxSize().navigationBarsPadding().padding(horizontal = 28.dp).padding(top = 20.dp, bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one below the tagline share the spare height, centring the number
        // block.
        Spacer(Modifier.weight(1f))
        // Comparing the new age with the old one picks the slide direction, so the digits move in
        // the direction the value changes.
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
        // Muted caption under the number.
        Txt("yaşındayım", Type.body.copy(fontSize = 17.sp), Modifier.staggered(1), B.c.muted)
        // Only the band tagline crossfades; within one band the text stays the same and no
        // animation plays.
        AnimatedContent(
            targetState = tagline,
            modifier = Modifier.padding(top = 10.dp),
            transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(150)) },
            label = "tag",
        ) { text -> Text(text, style = Type.body) }
        // Lower flexible spacer, pairing with the upper one.
        Spacer(Modifier.weight(1f))
        // The slider reports floats; the age is kept as a whole number and fed back as the
        // slider's position.
        BrandSlider(
            age.toFloat(),
            {
                // toInt truncates, so 24.9 becomes 24 and the age steps only when the thumb
                // crosses a whole number.
                val v = it.toInt()
                // Guards the haptic tick and the state write so movement inside one whole number
                // does neither.
                if (v != age) {
                    // Text-handle-move feedback gives one short tick per whole-number change.
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onAge(v)
                }
            },
            13f..80f,
            Modifier.staggered(2),
        )
        // Fixed gap between the slider and the button.
        Spacer(Modifier.height(18.dp))
        // Always enabled, because age starts at 25 and the slider keeps it within 13 to 80.
        PrimaryButton("Devam", Modifier.fillMaxWidth().staggered(3), onClick = onNext)
    }
}

/**
 * Shows a two-column grid of the loaded categories with a fixed bottom bar; a pick is reported by
 * slug and the parent returns the updated set in picked.
 */
@Composable
internal fun InterestsStep(
    categories: List<Category>,
    loading: Boolean,
    error: Boolean,
    picked: Set<String>,
    onRetry: () -> Unit,
    onToggle: (String) -> Unit,
    onFinish: () -> Unit,
) {
    // The grid or placeholder takes weight(1f), so the bottom bar always stays at the end of the
    // column.
    Column(Modifier.fillMaxSize()) {
        // An empty list shows a placeholder, whether the categories are still loading or failed to
        // load.
        if (categories.isEmpty()) {
            // Centred placeholder content inside the weighted area.
            Column(
                Modifier.weight(1f).padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // "Failed" is shown only when an error exists and no load is running; while a
                // retry is loading, the loading text returns.
                Txt(if (error && !loading) "Konular yüklenemedi" else "Konular yükleniyor…",
                    Type.headline, color = B.c.ink)
                // Retry appears under the same condition as the failure text and calls onRetry.
                if (error && !loading) PrimaryButton("Tekrar dene", Modifier.padding(top = 18.dp).fillMaxWidth(),
                    onClick = onRetry)
            }
        } else {
            // Muted note above the grid.
            Txt("Kaç konu seçersen seç; istediğin zaman değiştirebilirsin.",
                Type.body.copy(fontSize = 14.sp), modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
                color = B.c.muted)
            // Two fixed columns; the bottom content padding keeps the last row clear of the button
            // bar.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2), modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed by category id, so rows keep their state when the list reorders, while
                // selection is matched by slug.
                itemsIndexed(categories, key = { _, c -> c.id }) { _, c ->
                    OptionRow(c.name, c.slug in picked, Modifier) { onToggle(c.slug) }
                }
            }
        }
        // An opaque bottom bar painted with the screen background, so grid items do not show
        // through behind the button.
        Box(Modifier.fillMaxWidth().background(B.c.bg), Alignment.TopStart) {
            // Navigation-bar padding sits inside the bar, so the bar's background also fills the
            // area behind the system navigation.
            Column(Modifier.navigationBarsPadding()) {
                // Hairline above the button, separating the bar from the grid.
                Hairline()
                // The label and enabled state both come from picked: empty shows the prompt and
                // disables the button; three picks read "Devam  ·  3 konu" and let onFinish start
                // the finishing phase.
                PrimaryButton(
                    if (picked.isEmpty()) "En az bir konu seç" else "Devam  ·  ${picked.size} konu",
                    Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 14.dp),
                    enabled = picked.isNotEmpty(), onClick = onFinish,
                )
            }
        }
    }
}
