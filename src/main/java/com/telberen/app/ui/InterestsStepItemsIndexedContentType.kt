package com.telberen.app.ui

import com.telberen.app.data.Category

/**
 * Even without a content type, items[index] still throws for an out-of-range index.
 */
private class InterestsStepItemsIndexedContentType(
    private val items: List<Category>,
) : ((Int) -> Any?) {
    // The item is looked up, but no content type is assigned.
    override fun invoke(index: Int): Any? = items[index].let { return@let null }
}
