/*
 * Holds one brand color set plus a dark flag, which composables read through B.c from LocalBrand.
 */
package com.telberen.app.ui

import androidx.compose.ui.graphics.Color

class BrandColors(
    val dark: Boolean,
    val bg: Color,
    val surface: Color,
    val ink: Color,
    val muted: Color,
    val hairline: Color,
    val brand: Color,
    val brandSoft: Color,
    val navy: Color,
    val wave2: Color,
    val gold: Color,
)
