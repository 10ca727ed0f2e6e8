/*
 * Suspending wrapper that passes its three arguments straight to visibleFor.
 */
package com.telberen.app.data

internal suspend fun visibleRecentCombiner(list: List<News>, pr: Boolean, prefs: SourcePrefs): List<News> = visibleFor(list, pr, prefs)
