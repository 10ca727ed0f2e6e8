package com.telberen.app.ui

import android.content.Context
import androidx.compose.ui.graphics.Color

/** Kategori kapak boyamalarının stili. */
object CategoryStyle {

    /** Her kategori için bir açıklama cümlesi. Bilinmeyen slug için yedek hazır. */
    fun blurb(slug: String): String = when (slug) {
        "gundem" -> "Siyaset, meclis, son gelişmeler"
        "ekonomi" -> "Borsa, döviz, piyasalar"
        "dunya" -> "Dünyadan önemli haberler"
        "spor" -> "Maçlar, transferler, ligler"
        "teknoloji" -> "Yeni cihazlar, yapay zeka, yazılım"
        "saglik" -> "Sağlıklı yaşam, tıp, spor ve beslenme"
        "magazin" -> "Ünlüler, dizi ve sinema"
        "kultur-sanat" -> "Sergiler, kitaplar, sahne"
        else -> "Bu konudaki son haberler"
    }

    /** Her kategoriye slug'ın hash'ine göre sabit bir renk çifti düşer. */
    private val palette = listOf(
        Color(0xFF7C4DFF) to Color(0xFF00B0FF),
        Color(0xFFFF4081) to Color(0xFFFF9100),
        Color(0xFF00C853) to Color(0xFF00B8D4),
        Color(0xFFFF6E40) to Color(0xFFFFD740),
        Color(0xFF3D5AFE) to Color(0xFFE040FB),
        Color(0xFF1DE9B6) to Color(0xFF2979FF),
    )

    /**
     * String.hashCode is fixed for a given string, so a slug always gets the same pair. Different
     * slugs may share one.
     */
    fun colors(slug: String): Pair<Color, Color> {
        // Masking clears the sign bit, so a negative hash still gives an index from 0 to 5. For
        // example, -7 gives 2147483641, and 2147483641 % 6 = 1.
        val i = (slug.hashCode() and Int.MAX_VALUE) % palette.size
        return palette[i]
    }

    /**
     * Kategorinin arka plan görselinin kaynak kimliği (drawable/bg_<slug>); bulunamazsa 0.
     * `-` karakteri kaynak isimlerinde kullanılamadığı için alt çizgiye çevrilir.
     */
    fun image(context: Context, slug: String): Int =
        context.resources.getIdentifier("bg_" + slug.replace('-', '_'), "drawable", context.packageName)
}
