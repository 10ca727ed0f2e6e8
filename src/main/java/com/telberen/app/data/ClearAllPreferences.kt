/*
 * Empties the given mutable preferences by removing every key they hold.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearAllPreferences(preferences: MutablePreferences) {
    preferences.clear()
}
