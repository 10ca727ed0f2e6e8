/*
 * Root composable of the app. It collects the view model's flows and Billing's state, wraps
 * everything in the chosen palette and font scale, and picks the screen to show. The splash shows
 * until splashDone; after that, the onboarded flag chooses between onboarding and the tabbed main
 * screen, and if the flag is neither true nor false only the background is drawn. Layers drawn
 * later in the same Box sit on top, so the server pop-up and an open article cover the tabs.
 * MainTabs keeps the selected index across recreation and builds the bottom bar from Tabs, whose
 * order matches the indices it switches on.
 */
package com.telberen.app.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telberen.app.data.Billing

/** Alt çubuğun sekmeleri. */
private val Tabs = listOf(
    NavTab("Haberler", Icons.Filled.Home),
    NavTab("Profil", Icons.Filled.Person),
    NavTab("Hakkında", Icons.Filled.Info),
)

/**
 * Uygulamanın kökü: açılış ekranı, ardından ilk açılışta onboarding ya da sekmeli ana ekran;
 * üstünde açık haber, sunucu pop-up'ı ve satın alma mesajı.
 */
@Composable
fun HaberApp() {
    // Activity kapsamındaki örnek; MainActivity.openFromIntent de bunu kullanır.
    val vm: MainViewModel = viewModel()
    // Each collectAsStateWithLifecycle call stops collecting while the lifecycle is below STARTED
    // and recomposes this root when its value changes.
    val palette by vm.palette.collectAsStateWithLifecycle()
    val fontScale by vm.fontScale.collectAsStateWithLifecycle()
    val splashDone by vm.splashDone.collectAsStateWithLifecycle()
    val onboarded by vm.onboarded.collectAsStateWithLifecycle()
    val article by vm.article.collectAsStateWithLifecycle()
    val message by Billing.message.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Keyed on message: the effect reruns for each new value, and a null value shows nothing.
    // consumeMessage is called right after the toast is shown.
    LaunchedEffect(message) {
        message?.let { Toast.makeText(ctx, it, Toast.LENGTH_LONG).show(); Billing.consumeMessage() }
    }

    // Theme and font scale wrap the whole tree, including the splash and the reader.
    HaberTheme(palette) {
        WithFontScale(fontScale) {
            Box(Modifier.fillMaxSize().background(B.c.bg)) {
                when {
                    !splashDone -> Splash()
                    onboarded == false -> OnboardingScreen(vm)
                    onboarded == true -> MainTabs(vm)
                }
                // The pop-up host runs only after the splash and once onboarding is finished, so a
                // server pop-up never covers those screens.
                if (splashDone && onboarded == true) PopupHost(vm)
                // Drawn last, so the reader covers both the tabs and the pop-up; closeArticle is
                // its back action.
                article?.let { ArticleReader(it, vm::closeArticle) }
            }
        }
    }
}

/** Marka açılış ekranı; standart kullanıcıya ilk reklam yuvası yüklendiyse gösterilir. */
@Composable
private fun Splash() {
    // Collected here as well, so the ad card disappears as soon as premium turns true.
    val premium by Billing.premium.collectAsStateWithLifecycle()
    Box(Modifier.fillMaxSize().background(B.c.navy)) {
        WaveHeader(Modifier.fillMaxSize(), sheet = B.c.navy)
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BrandMark(84.dp, Modifier.staggered(0), Color.White, B.c.navy)
            Txt(
                "HABER AJANSI",
                Type.display.copy(fontSize = 28.sp, fontWeight = FontWeight.Black, letterSpacing = 3.sp),
                Modifier.padding(top = 16.dp).staggered(1),
                Color.White,
            )
            Txt("Haberin akışı, cebinde.", Type.body, Modifier.padding(top = 8.dp).staggered(2), Color.White.copy(alpha = 0.85f))
            // Only non-premium users see the ad card, which is filled from the first entry of
            // firstAdSlots.
            if (!premium) NativeAdCard(firstAdSlots.first(), Modifier.padding(top = 32.dp))
        }
    }
}

@Composable
private fun MainTabs(vm: MainViewModel) {
    // rememberSaveable keeps the selected tab across configuration changes and process recreation;
    // 0 is the news tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            when (tab) {
                // Only the news tab gets status-bar padding here; the other two screens are placed
                // directly from the top edge.
                0 -> Box(Modifier.statusBarsPadding()) { NewsScreen(vm) }
                1 -> ProfileScreen(vm)
                else -> AboutScreen(vm)
            }
        }
        Hairline()
        // navigationBarsPadding comes before height, so the 64dp bar sits above the system
        // navigation area rather than shrinking into it.
        Row(Modifier.fillMaxWidth().background(B.c.surface).navigationBarsPadding().height(64.dp)) {
            Tabs.forEachIndexed { i, t ->
                val color = selectedColor(i == tab, B.c.brand, B.c.muted)
                // Each tab takes an equal share of the width and the full bar height as its touch
                // area. A tap sets tab to the index, which matches the when above.
                Column(
                    Modifier.weight(1f).fillMaxHeight().bounceClick { tab = i },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(t.icon, null, tint = color)
                    Txt(t.label, Type.label, color = color)
                }
            }
        }
    }
}
