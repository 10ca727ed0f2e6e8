/*
 * Shared Compose building blocks for the screens: cards, settings rows, switches, sliders, colour
 * swatches, category tiles, a network-backed image and a relative-time formatter. Colours come
 * from B.c, so each piece follows the active palette. NewsImage reads ImageCache first and fetches
 * through HaberApi only on a miss, then writes the result back so later calls with the same url
 * skip the network. runComposable lets the …Recompose function classes run a composable lambda
 * with an explicit Composer and change flags.
 */
package com.telberen.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.telberen.app.data.Category
import com.telberen.app.data.HaberApi
import com.telberen.app.data.ImageCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Diyalog kartı: yuvarlak köşeli yüzey, içerik alt alta. */
@Composable
fun DialogCard(content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background, so the surface colour is cut to the rounded corners; padding
    // comes last, inside the coloured area.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(B.c.surface).padding(22.dp),
        content = content,
    )
}

/** Haber görseli: önbellekte yoksa indirilip önbelleğe yazılır; gelene kadar yumuşak zemin. */
@Composable
fun NewsImage(url: String?, modifier: Modifier = Modifier, decodeWidthPx: Int = 480) {
    // Keyed on url, so a new url drops the old bitmap. The starting value is the cached bitmap,
    // and a cache hit means the fetch below is skipped.
    var bmp by remember(url) { mutableStateOf(url?.let { ImageCache.get(it) }) }
    // Restarts when url changes and is cancelled when the image leaves the composition. A null or
    // empty url, or a null result from fetchBitmap, leaves the soft background showing.
    LaunchedEffect(url) {
        if (bmp == null && !url.isNullOrEmpty()) {
            // The bitmap is cached before bmp is assigned, so other images with the same url find
            // it in ImageCache.
            HaberApi.fetchBitmap(url, decodeWidthPx)?.let { ImageCache.put(url, it); bmp = it }
        }
    }
    // The background follows the caller's modifier, so the placeholder holds the same space before
    // and after the image arrives.
    Box(modifier.background(B.c.brandSoft)) {
        // Crop fills the box and trims the overflow; the null content description marks the image
        // as decorative.
        bmp?.let { Image(it.asImageBitmap(), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop) }
    }
}

/** Göreli zaman ("az önce", "5 dk önce", "dün"); bir haftadan eskisi tarih olarak. */
fun timeAgo(epochMillis: Long): String {
    // Counts whole minutes and truncates, so 119 seconds gives 1. A timestamp in the future gives
    // a negative count and falls into the first branch.
    val min = (System.currentTimeMillis() - epochMillis) / 60_000
    return when {
        min < 1 -> "az önce"
        min < 60 -> "$min dk önce"
        // Hours are truncated: 90 minutes gives "1 sa önce" and 1439 gives "23 sa önce".
        min < 24 * 60 -> "${min / 60} sa önce"
        // Anything from 24 up to 48 hours is "dün"; for example, 30 hours (1800 minutes) lands
        // here.
        min < 48 * 60 -> "dün"
        // Days are truncated: 4320 minutes gives "3 gün önce", and 10079 minutes, just under a
        // week, gives "6 gün önce".
        min < 7 * 24 * 60 -> "${min / (24 * 60)} gün önce"
        else -> SimpleDateFormat("d MMM", Locale("tr", "TR")).format(Date(epochMillis))
    }
}

/** Seçim noktası: seçiliyken marka renginde tik, değilse ince halka. */
@Composable
fun CheckDot(selected: Boolean) {
    val c = B.c
    Box(
        Modifier.size(22.dp).clip(CircleShape)
            .background(selectedColor(selected, c.brand, Color.Transparent))
            .border(1.5.dp, selectedColor(selected, c.brand, c.hairline), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The tick appears only when selected; otherwise the border ring is all that shows.
        if (selected) Icon(Icons.Filled.Check, null, Modifier.size(14.dp), tint = Color.White)
    }
}

/**
 * The slider fills its container's width and uses the brand colour for the thumb and the active
 * track; the caller supplies the allowed range.
 */
@Composable
fun BrandSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
) = Slider(
    value, onValueChange, modifier.fillMaxWidth(), valueRange = valueRange,
    colors = SliderDefaults.colors(thumbColor = B.c.brand, activeTrackColor = B.c.brand, inactiveTrackColor = B.c.hairline),
)

/**
 * The switch is tinted with the brand colour when checked; the unchecked look stays the library
 * default.
 */
@Composable
fun BrandSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) = Switch(
    checked, onCheckedChange,
    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = B.c.brand),
)

/** Başlıklı ayar grubu: bölüm etiketi ve altında tek kart. */
@Composable
fun Group(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // 20dp side padding and 24dp top padding separate stacked groups; the label sits above the
    // card, not inside it.
    Column(modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 24.dp)) {
        SectionLabel(title, Modifier.padding(bottom = 10.dp))
        // Content runs in a plain Column, so callers add their own Hairline separators between
        // rows.
        Surface(Modifier.fillMaxWidth()) { Column(content = content) }
    }
}

/** Ayar satırı; tıklanabilirse ve sağında bir şey yoksa ok gösterir. */
@Composable
fun SettingRow(
    title: String,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    tint: Color = B.c.ink,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The click modifier is added only when onClick is set, and before padding, so the whole
    // padded row is the touch target.
    Row(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.bounceClick(onClick = onClick) else Modifier)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the remaining width and pushes any trailing content or arrow to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Txt(title, Type.title, color = tint)
            if (subtitle != null) Txt(subtitle, Type.small, Modifier.padding(top = 2.dp), B.c.muted)
        }
        // Trailing content wins over the arrow: a clickable row with trailing content shows no
        // arrow, and a row that is neither clickable nor has trailing content shows nothing here.
        if (trailing != null) trailing()
        else if (onClick != null) Icon(Icons.Filled.KeyboardArrowRight, null, Modifier.size(22.dp), tint = B.c.muted)
    }
}

/**
 * A value over a muted label. The label is uppercased with Turkish rules, so "i" becomes "İ"
 * rather than "I".
 */
@Composable
fun Stat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Txt(value, Type.headline)
        Txt(label.uppercase(Locale("tr", "TR")), Type.label, Modifier.padding(top = 4.dp), B.c.muted)
    }
}

/** Renk paleti yuvarlağı; seçiliyse kalın halka. */
@Composable
fun Swatch(p: ThemePalette, selected: Boolean, onClick: () -> Unit) {
    // The ring is drawn on the 40dp circle. The 5dp padding then leaves a gap before the gradient
    // fill is clipped to an inner circle. The semantics label gives the textless circle a spoken
    // name.
    Box(
        Modifier.size(40.dp).semantics { contentDescription = p.label }.bounceClick(onClick = onClick)
            .clip(CircleShape)
            .border(if (selected) 3.dp else 1.dp, if (selected) B.c.ink else B.c.hairline, CircleShape)
            .padding(5.dp).clip(CircleShape)
            .background(Brush.linearGradient(listOf(p.navy, p.accent))),
    )
}

@Composable
fun PremiumBanner(premium: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background so the navy card has rounded corners, and bounceClick comes
    // before padding so the whole card is tappable.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(B.c.navy)
            .bounceClick(onClick = onClick).padding(18.dp),
    ) {
        PremiumTag()
        // Both texts switch on premium. The tap handler is the same either way, so the caller
        // decides what it opens.
        Txt(if (premium) "Premium üyesin" else "Premium'a geç", Type.headline, Modifier.padding(top = 10.dp), Color.White)
        Txt(
            if (premium) "Aboneliği yönet" else "Reklamsız okuma, sessiz saatler ve tema renkleri.",
            Type.small, Modifier.padding(top = 4.dp), Color.White.copy(alpha = 0.8f),
        )
    }
}

/** Saat seçici: −/+ ile 0–23 arasında döner. */
@Composable
fun HourStepper(label: String, hour: Int, modifier: Modifier = Modifier, onChange: (Int) -> Unit) {
    Column(modifier) {
        Txt(label.uppercase(Locale("tr", "TR")), Type.label, color = B.c.muted)
        Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Adding 23 instead of subtracting 1 keeps the operand non-negative, because Kotlin's
            // % keeps the sign. So 0 goes to 23 and 5 goes to 4.
            Txt("−", Type.headline, Modifier.bounceClick { onChange((hour + 23) % 24) }.padding(horizontal = 12.dp), B.c.brand)
            // Zero-padded, so 7 shows as "07:00".
            Txt("%02d:00".format(hour), Type.title)
            // Wraps 23 back to 0.
            Txt("+", Type.headline, Modifier.bounceClick { onChange((hour + 1) % 24) }.padding(horizontal = 12.dp), B.c.brand)
        }
    }
}

/** Kategori kutucuğu: kapak görseli (yoksa renk geçişi), ad ve açıklama. */
@Composable
fun PhotoTile(category: Category, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val ctx = LocalContext.current
    // Resolved once per slug; a resource id of 0 means there is no picture.
    val img = remember(category.slug) { CategoryStyle.image(ctx, category.slug) }
    // The gradient colours are what shows when there is no picture.
    val (from, to) = CategoryStyle.colors(category.slug)
    val shape = RoundedCornerShape(16.dp)
    // When not selected, the border is 0dp and transparent, so selection changes only the outline,
    // not the tile's size.
    Box(
        modifier.fillMaxWidth().height(120.dp).bounceClick(onClick = onClick).clip(shape)
            .background(Brush.linearGradient(listOf(from, to)))
            .border(if (selected) 3.dp else 0.dp, if (selected) B.c.brand else Color.Transparent, shape),
    ) {
        // The image sits over the gradient. The text and check dot are drawn after it, so they
        // stay on top.
        if (img != 0) Image(painterResource(img), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
            Txt(category.name, Type.title, color = Color.White)
            // Limited to two lines to fit the 120dp tile.
            Txt(CategoryStyle.blurb(category.slug), Type.small, color = Color.White.copy(alpha = 0.85f), maxLines = 2)
        }
        Box(Modifier.align(Alignment.TopEnd).padding(10.dp)) { CheckDot(selected) }
    }
}

/** Derlenmiş biçimdeki sınıfların (…Content, …Lambda) çağrısı: içeriği verilen Composer ile çalıştırır. */
@Suppress("UNCHECKED_CAST")
internal fun Composer.runComposable(changed: Int, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(this, changed)
