/*
 * Adapts a key function that takes an index and a category to the grid's index-only form.
 */
package com.telberen.app.ui

import com.telberen.app.data.Category

private class InterestsStepItemsIndexedKey(
    private val key: (index: Int, item: Category) -> Any,
    private val items: List<Category>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(index, items[index])
}
