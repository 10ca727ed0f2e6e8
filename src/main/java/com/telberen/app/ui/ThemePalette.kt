package com.telberen.app.ui

import androidx.compose.ui.graphics.Color

/** Kullanıcının seçebildiği bir renk paketi. */
class ThemePalette internal constructor(
    val id: String,
    val label: String,
    val navy: Color,
    val accent: Color,      // açık mod marka rengi
    val accentDark: Color,  // koyu mod için daha açık ton
)
