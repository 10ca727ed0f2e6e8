/*
 * Shows the auth error message, or nothing, inside an animated content scope.
 */
package com.telberen.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A null message yields a zero-height Box, so the slot still emits one child but takes no space.
 */
@Composable
private fun AnimatedContentScope.AuthErrorSlot(
    brandColors: BrandColors,
    e: String?
) = if (e != null)
    Txt(
        e,
        Type.small,
        Modifier.padding(top = 12.dp),
        brandColors.brand
    ) else Box(Modifier.height(0.dp))
