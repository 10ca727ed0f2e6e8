package com.telberen.app.data

/**
 * Lists keep their given order, so take(FREE_SOURCES) keeps the first two entries of each list.
 */
data class SourcePrefs(
    val keywords: List<String> = emptyList(),
    val favorites: List<String> = emptyList(),
    val blocked: List<String> = emptyList()
) {
    /** Non-premium readers get no keywords and at most 2 favourite and 2 blocked sources. */
    fun effective(premium: Boolean): SourcePrefs =
        if (premium) this else SourcePrefs(emptyList(), favorites.take(Limits.FREE_SOURCES), blocked.take(Limits.FREE_SOURCES))
}
