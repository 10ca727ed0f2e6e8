/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.telberen.app.ui

import kotlin.jvm.internal.Lambda

class ItemKeyLookup(
    internal val key: (Any?) -> Any?,
    internal val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
