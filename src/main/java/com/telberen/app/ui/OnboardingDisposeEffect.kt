/*
 * On dispose, sets the light status-bar appearance to the inverse of colors.dark. A null
 * controller skips this.
 */
package com.telberen.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

private class OnboardingDisposeEffect(
    private val ctrl: WindowInsetsControllerCompat?,
    private val colors: BrandColors,
) : DisposableEffectResult {
    override fun dispose() {
        ctrl?.isAppearanceLightStatusBars = !colors.dark
    }
}
