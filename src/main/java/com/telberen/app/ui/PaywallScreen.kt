/*
 * Renders the premium subscription paywall as a full-screen dialog. PaywallDialog hosts
 * PaywallContent, which lays out a header, a benefit list, one PlanCard per plan, a subscribe
 * button and a restore link. The chosen plan is held only as a remembered period string, which is
 * matched against the current plans list on every recomposition. Choices reach the caller only
 * through onSubscribe, onRestore and onDismiss, and nothing is bought here. PlanCard compares each
 * plan with the monthly plan to decide on a savings badge, and unit turns a period code into the
 * short Turkish word shown after prices.
 */
package com.telberen.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telberen.app.data.BillingStatus
import com.telberen.app.data.PremiumPlan
import kotlin.math.roundToInt

/**
 * Tam ekran abonelik duvarı. [plans] boşsa planlar yerine "yükleniyor" ya da
 * "şu an kullanılamıyor" açıklaması gösterilir.
 */
@Composable
fun PaywallDialog(
    plans: List<PremiumPlan>,
    status: BillingStatus,
    onSubscribe: (PremiumPlan) -> Unit,
    onRestore: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tam ekran yerleşim; sistem çubukları statusBarsPadding / navigationBarsPadding ile korunur.
    // (usePlatformDefaultWidth = false: yan kenarda dolgu kalmadan tam genişlik.)
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // All five arguments pass through unchanged, and the dialog adds only window behaviour and
        // the dismiss request.
        PaywallContent(plans, status, onSubscribe, onRestore, onDismiss)
    }
}

/**
 * Callers own plans and status, and this composable keeps only the tapped period. Because the
 * selection is matched against plans again on each pass, a changed plans list never leaves a stale
 * plan selected.
 */
@Composable
fun PaywallContent(
    plans: List<PremiumPlan>,
    status: BillingStatus,
    onSubscribe: (PremiumPlan) -> Unit,
    onRestore: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = B.c
    // Tasarruf oranı için referans: aylık plan.
    val monthly = plans.firstOrNull { it.period == "P1M" }
    // Varsayılan: yıllık, yoksa ilk plan. Kullanıcı kartlara dokunarak değiştirir.
    var selectedPeriod by remember { mutableStateOf<String?>(null) }
    // The lookup tries the tapped period, then the yearly plan, then the first plan, and gives
    // null only when plans is empty. For example, plans [P1M, P1Y] with nothing tapped selects
    // P1Y. If a tapped period is missing from a later list, selection falls back the same way.
    // Because selection is by period, tapping either of two plans that share a period selects the
    // first of them.
    val selected = plans.firstOrNull { it.period == selectedPeriod }
        ?: plans.firstOrNull { it.period == "P1Y" } ?: plans.firstOrNull()

    Column(Modifier.fillMaxSize().background(c.bg)) {
        // Üstte marka dalgası, kapat düğmesi ve başlık.
        Box(Modifier.fillMaxWidth().height(268.dp), contentAlignment = Alignment.TopStart) {
            WaveHeader(Modifier.fillMaxSize())
            Column(
                Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 22.dp, vertical = 12.dp),
            ) {
                Box(
                    Modifier.size(40.dp).clip(CircleShape).bounceClick(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.Close, "Kapat", tint = Color.White, modifier = Modifier.size(24.dp)) }
                Spacer(Modifier.weight(1f))
                // The staggered indices rise from top to bottom: 0–6 for the header and benefits,
                // 7 + i for plan cards and 9 for the subscribe button.
                Txt("PREMİUM", Type.label.copy(letterSpacing = 3.sp), Modifier.staggered(0), c.gold)
                Txt(
                    "Haber Ajansı Premium",
                    Type.display.copy(fontSize = 34.sp),
                    Modifier.padding(top = 6.dp, bottom = 70.dp).staggered(1),
                    Color.White,
                )
            }
        }

        // Planlar + buton + yasal metin kaydırılabilir.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp).navigationBarsPadding().padding(bottom = 16.dp),
        ) {
            Txt(
                "Kesintisiz, sade bir okuma deneyimi.",
                Type.body.copy(fontSize = 16.sp), Modifier.staggered(2), c.muted,
            )
            Column(Modifier.padding(top = 18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Benefit("Hiç reklam yok", "Haber akışında reklam gösterilmez.", Modifier.staggered(3))
                Benefit("Sessiz saatler", "Gece bildirimleri sustur, haberler yine listede beklesin.", Modifier.staggered(4))
                Benefit("Tema renkleri", "Haber ve profil başlığındaki dalga renklerini kendin seç.", Modifier.staggered(5))
                Benefit("İstediğin zaman iptal", "Aboneliği Google Play'den tek dokunuşla bırakabilirsin.", Modifier.staggered(6))
            }
            Spacer(Modifier.height(24.dp))

            // Durum: yükleniyor / boş → açıklama; aksi halde plan kartları.
            if (plans.isEmpty() && status == BillingStatus.Connecting) {
                Txt("Planlar yükleniyor…", Type.body, Modifier.padding(vertical = 16.dp), c.muted)
            } else if (plans.isEmpty()) {
                Txt(
                    "Abonelik şu anda kullanılamıyor. Google Play hizmetlerine bağlanılamadı ya da plan henüz yayında değil. Biraz sonra tekrar dene.",
                    Type.body, Modifier.padding(vertical = 8.dp), c.muted,
                )
            } else {
                // Each card takes the monthly plan as its savings reference. Its click records
                // only the period, which the selection lookup above turns back into a plan.
                plans.forEachIndexed { i, p ->
                    PlanCard(p, monthly, p == selected, Modifier.padding(bottom = 12.dp).staggered(7 + i)) {
                        selectedPeriod = p.period
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // The label adds price and unit only when a plan is selected, so a yearly plan priced
            // P reads "Premium'a geç · P / yıl". The button is disabled exactly when plans is
            // empty, and the click still guards with let so onSubscribe never receives null.
            PrimaryButton(
                selected?.let { "Premium'a geç  ·  ${it.price} / ${unit(it.period)}" } ?: "Premium'a geç",
                Modifier.fillMaxWidth().staggered(9), enabled = selected != null,
            ) { selected?.let(onSubscribe) }
            // The restore link calls onRestore whatever the status is and whether or not any plans
            // loaded.
            Txt(
                "Satın alımları geri yükle",
                Type.title.copy(fontSize = 15.sp),
                Modifier.align(Alignment.CenterHorizontally).padding(top = 16.dp).bounceClick(onClick = onRestore),
                c.brand,
            )
            Txt(
                "Abonelik Google Play hesabından ücretlendirilir ve dönem sonunda, iptal edilmediği sürece otomatik yenilenir. İptal etmek için Play Store › Abonelikler sayfasını kullanabilirsin.",
                Type.small.copy(fontSize = 11.sp, lineHeight = 16.sp),
                Modifier.padding(top = 14.dp), c.muted, textAlign = TextAlign.Center,
            )
        }
    }
}

/** "P1M" → "ay" gibi kısa birim. */
private fun unit(period: String) = when (period) {
    "P1W" -> "hafta"; "P1M" -> "ay"; "P3M" -> "3 ay"; "P6M" -> "6 ay"; "P1Y" -> "yıl"; else -> "dönem"
}

/**
 * Shows a check bullet in the brand colour beside a title and description. The row is top-aligned,
 * so the bullet stays level with the title when the description wraps.
 */
@Composable
private fun Benefit(title: String, text: String, modifier: Modifier) {
    Row(modifier, verticalAlignment = Alignment.Top) {
        Box(
            Modifier.size(22.dp).clip(CircleShape).background(B.c.brand),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Check, null, tint = Color.White, modifier = Modifier.size(14.dp)) }
        Column(Modifier.padding(start = 14.dp)) {
            Txt(title, Type.title)
            Txt(text, Type.small, Modifier.padding(top = 2.dp), B.c.muted)
        }
    }
}

/**
 * Holds no selection of its own: the caller decides selected and the click is forwarded unchanged,
 * while only the colour transitions keep animation state.
 */
@Composable
private fun PlanCard(
    plan: PremiumPlan,
    monthly: PremiumPlan?,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val c = B.c
    // Border and background colours fade over 250 ms when selection changes, but the border width
    // switches straight between 2 and 1 dp.
    val border by animateColorAsState(if (selected) c.brand else c.hairline, tween(250), label = "planB")
    val bg by animateColorAsState(if (selected) c.brandSoft else c.surface, tween(250), label = "planBg")
    val shape = RoundedCornerShape(16.dp)
    // Aylık plana göre yüzde tasarruf; yalnızca pozitifse gösterilir.
    val save = if (monthly != null && plan.period != "P1M" && monthly.perMonthMicros > 0L) {
        ((1.0 - plan.perMonthMicros.toDouble() / monthly.perMonthMicros) * 100).roundToInt().takeIf { it > 0 }
    } else {
        // There is no badge for the monthly plan itself, when there is no monthly plan, or when
        // its per-month price is zero or less. The last check also keeps the division below
        // finite.
        null
    }
    Row(
        modifier
            .fillMaxWidth()
            .bounceClick(onClick = onClick)
            .clip(shape)
            .background(bg)
            .border(if (selected) 2.dp else 1.dp, border, shape)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CheckDot(selected)
        Column(Modifier.weight(1f).padding(start = 14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Txt(plan.title, Type.title.copy(fontWeight = FontWeight.Bold))
                // save is the rounded percentage below the monthly per-month price. With monthly
                // at 10,000,000 micros and yearly at 7,500,000 micros per month, (1 − 0.75) × 100
                // = 25, shown as "%25 tasarruf". A plan costing the same or more per month gives 0
                // or less, takeIf turns that into null, and no badge appears.
                if (save != null) {
                    Txt(
                        "%$save tasarruf",
                        Type.label.copy(letterSpacing = 0.3.sp),
                        Modifier.padding(start = 10.dp).clip(RoundedCornerShape(50)).background(c.brand)
                            .padding(horizontal = 9.dp, vertical = 3.dp),
                        Color.White,
                    )
                }
            }
            // Aylık olmayan planlarda aylık eşdeğeri gösterilir.
            if (plan.period != "P1M") {
                // This line appears for every period other than P1M, weekly plans included. The
                // per-month micros are rendered by the plan's own format method.
                Txt(
                    "Aylık ${plan.format(plan.perMonthMicros)}'ye denk gelir",
                    Type.small, Modifier.padding(top = 2.dp), c.muted,
                )
            }
        }
        // The trailing column pairs the plan's price string with unit, for example " / yıl" for
        // P1Y and " / dönem" for any period code unit does not list.
        Txt(plan.price, Type.headline.copy(fontSize = 19.sp))
        Txt(" / ${unit(plan.period)}", Type.small, color = c.muted)
    }
}
