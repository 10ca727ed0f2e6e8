/*
 * Renders one interest category as a grid tile, marked selected when its slug is in the picked
 * set, and reports each tap with that slug.
 */
package com.telberen.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telberen.app.data.Category

private class InterestsStepItemContent(
    private val items: List<Category>,
    private val picked: Set<String>,
    private val onToggle: (String) -> Unit,
) : (@Composable (LazyGridItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index comes from the grid and must fall within items. It is also passed to staggered
        // with a 60 ms step.
        val c = items[index]
        PhotoTile(
            c,
            c.slug in picked,
            Modifier.staggered(index, stepMs = 60L),
            { onToggle(c.slug) },
        )
    }
}
