/*
 * Adapts a span function that takes an index and a category to the grid's scope-and-index form by
 * looking up the category at that index.
 */
package com.telberen.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.telberen.app.data.Category

private class InterestsStepItemsIndexedSpan(
    private val span: LazyGridItemSpanScope.(index: Int, item: Category) -> GridItemSpan,
    private val items: List<Category>,
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
