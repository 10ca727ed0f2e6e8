/*
 * Ignores its argument and always returns null; callers can reuse the single INSTANCE.
 */
package com.telberen.app.ui

import kotlin.jvm.internal.Lambda

class NullItemKey : Lambda<Void?>(1), Function1<Any?, Void?> {

    override fun invoke(it: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = NullItemKey()
    }
}
