/*
 * Builds the app's color theming and a font-scaling helper on Jetpack Compose. A palette is picked
 * by id from a fixed list of six and turned into light or dark brand colors, depending on the
 * system dark setting. HaberTheme publishes those colors through LocalBrand and also maps them
 * onto a Material 3 color scheme. WithFontScale separately enlarges or shrinks text for a subtree
 * by replacing the density it sees.
 */
package com.telberen.app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density

/** Logo kırmızısı. */
val logoRed = Color(0xFFC8102E)

/** 6 hazır renk seçeneği. */
val palettes = listOf(
    ThemePalette("kirmizi", "Kırmızı", Color(0xFF0B2545), Color(0xFFC8102E), Color(0xFFE8384F)),   // varsayılan
    ThemePalette("okyanus", "Okyanus", Color(0xFF062A4A), Color(0xFF0B7ABF), Color(0xFF3DA5E8)),
    ThemePalette("orman", "Orman", Color(0xFF0B2E2A), Color(0xFF138A5B), Color(0xFF34C58A)),
    ThemePalette("gunbatimi", "Gün batımı", Color(0xFF2B1740), Color(0xFFD9480F), Color(0xFFFF7A3D)),
    ThemePalette("menekse", "Menekşe", Color(0xFF1B1646), Color(0xFF6741D9), Color(0xFF9B7BFF)),
    ThemePalette("grafit", "Grafit", Color(0xFF111827), Color(0xFF374151), Color(0xFF9CA3AF)),
)
/**
 * A null or unknown id falls back to the first palette, so null yields "kirmizi". Because find
 * returns the first match, a duplicate id resolves to the earlier entry.
 */
fun paletteById(id: String?): ThemePalette = palettes.find { it.id == id } ?: palettes[0]

/**
 * Code that reads this outside HaberTheme gets the light variant of the first palette rather than
 * failing. Because the local is static, providing a new value recomposes the whole provided
 * subtree.
 */
val LocalBrand: ProvidableCompositionLocal<BrandColors> = staticCompositionLocalOf { brandColors(false) }

/** Seçili renk paletine göre açık/koyu marka renkleri (vurgu = seçilen renk). */
fun brandColors(dark: Boolean, p: ThemePalette = palettes[0]): BrandColors {
    val accent = if (dark) p.accentDark else p.accent
    // In dark mode the navy is moved 35% of the way toward black; light mode keeps the palette's
    // navy unchanged.
    val navy = if (dark) lerp(p.navy, Color.Black, 0.35f) else p.navy
    // The arguments are positional, so their order must match the BrandColors constructor. The
    // tints are the surface color blended 22% toward the accent in dark mode, or white blended 9%
    // in light mode. The paler accent variants are drawn at 0.45 or 0.55 alpha.
    return if (dark) BrandColors(
        true,
        Color(0xFF0B1320), Color(0xFF131E30),
        Color(0xFFEEF1F5), Color(0xFF9AA6B6), Color(0xFF243148),
        accent, lerp(Color(0xFF131E30), accent, 0.22f),
        navy, lerp(accent, Color.White, 0.25f).copy(alpha = 0.45f),
        Color(0xFFE0B94A),
    ) else BrandColors(
        false,
        Color(0xFFF5F3EE), Color.White,
        Color(0xFF0E1B2C), Color(0xFF5E6978), Color(0xFFE3DFD6),
        accent, lerp(Color.White, accent, 0.09f),
        navy, lerp(accent, Color.White, 0.35f).copy(alpha = 0.55f),
        Color(0xFFC9A227),
    )
}

/** Düz metin; varsayılan renk marka mürekkep rengidir. */
@Composable
fun Txt(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = B.c.ink,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign? = null,
) = Text(
    text,
    modifier = modifier,
    color = color,
    style = style,
    maxLines = maxLines,
    overflow = overflow,
    textAlign = textAlign,
)

@Composable
fun HaberTheme(palette: ThemePalette = palettes[0], content: @Composable () -> Unit) {
    // The system dark setting is read on each composition, so switching it recomposes with the
    // other variant.
    val c = brandColors(isSystemInDarkTheme(), palette)
    // Only primary, background, surface and their on-colors are set; every other Material role
    // keeps the library's default for that mode.
    val scheme = if (c.dark) darkColorScheme(
        primary = c.brand, onPrimary = Color.White,
        background = c.bg, onBackground = c.ink,
        surface = c.surface, onSurface = c.ink,
    ) else lightColorScheme(
        primary = c.brand, onPrimary = Color.White,
        background = c.bg, onBackground = c.ink,
        surface = c.surface, onSurface = c.ink,
    )
    // Providing LocalBrand around MaterialTheme lets content read both the brand colors and the
    // Material scheme.
    CompositionLocalProvider(LocalBrand provides c) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

/** Bu kapsamda yazı boyutunu [scale] ile çarpar — `.sp` ayarlarına
 *  dokunmadan metni büyütür/küçültür. */
@Composable
fun WithFontScale(scale: Float, content: @Composable () -> Unit) {
    val base = LocalDensity.current
    // Only fontScale changes, so dp sizes stay fixed. The multiplier compounds with the existing
    // scale: a system scale of 1.1 with scale 1.5 gives 1.65, and nested calls multiply again.
    CompositionLocalProvider(
        LocalDensity provides Density(base.density, base.fontScale * scale),
        content = content,
    )
}
