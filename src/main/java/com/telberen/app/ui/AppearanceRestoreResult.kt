/*
 * Returned from a DisposableEffect so that leaving composition writes the saved light-status-bar
 * flag back.
 */
package com.telberen.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/** Restores the previous light-status-bar setting on dispose. */
class AppearanceRestoreResult(
    private val old: Boolean?,
    private val ctrl: WindowInsetsControllerCompat,
) : DisposableEffectResult {
    /**
     * Null leaves the current setting untouched.
     */
    override fun dispose() { if (old != null) ctrl.isAppearanceLightStatusBars = old }
}
