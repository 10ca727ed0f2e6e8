/*
 * Fixed caps on keyword count, keyword length and source count, with the source cap depending on
 * premium status.
 */
package com.telberen.app.data

/** Free / premium limits. */
object Limits {
    const val MAX_KEYWORDS = 10
    const val MAX_SOURCES = 10           // premium
    const val FREE_SOURCES = 2           // free
    const val MIN_KEYWORD = 3

    /**
     * premium true gives 10 sources, false gives 2.
     */
    fun sourceLimit(premium: Boolean) = if (premium) MAX_SOURCES else FREE_SOURCES
}
