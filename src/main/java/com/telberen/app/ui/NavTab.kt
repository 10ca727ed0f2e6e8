/*
 * Holds a navigation tab's text label and its vector icon.
 */
package com.telberen.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavTab(val label: String, val icon: ImageVector)
