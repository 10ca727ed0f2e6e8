/*
 * Clickable text that flips password visibility.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Tapping inverts show without haptic feedback; the label reads Gizle while shown, Göster while
 * hidden.
 */
@Composable
private fun AuthPasswordToggleLabel(
    brandColors: BrandColors,
    show: MutableState<Boolean>,
) = Txt(
    if (show.value) "Gizle" else "Göster", Type.small,
    Modifier.bounceClick(haptic = false) { show.value = !show.value },
    brandColors.brand,
)
