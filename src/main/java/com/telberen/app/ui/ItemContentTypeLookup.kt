/*
 * Maps a list index to the content type computed from the item at that index.
 */
package com.telberen.app.ui

import kotlin.jvm.internal.Lambda

class ItemContentTypeLookup(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
