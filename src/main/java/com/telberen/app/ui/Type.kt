/*
 * Holds the app's shared text styles in one object, from a 34sp serif display style down to an
 * 11sp letter-spaced label. Sizes are in sp, so they follow the density's fontScale, including any
 * multiplier that WithFontScale applies.
 */
package com.telberen.app.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object Type {
    /**
     * Only display, headline and hero set the serif family; the other styles use the default
     * family.
     */
    val display = TextStyle(
        fontSize = 34.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        lineHeight = 40.sp,
    )
    val headline = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        lineHeight = 26.sp,
    )
    val title = TextStyle(
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 22.sp,
    )
    val body = TextStyle(
        fontSize = 15.sp,
        lineHeight = 22.sp,
    )
    val small = TextStyle(
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
    /** Onboarding'de büyük başlık. */
    val hero = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = FontFamily.Serif,
        lineHeight = 32.sp,
    )
    val caption = TextStyle(
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )
    /**
     * A letter spacing of 1.2sp widens the tracking of this smallest style, and it is paired with
     * a semibold weight.
     */
    val label = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.2.sp,
        lineHeight = 14.sp,
    )
}
