/*
 * Converts each Preferences snapshot into SourcePrefs by reading three keys and emits the result
 * downstream.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SourcePrefsCollector(
    private val downstream: FlowCollector<SourcePrefs>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Each raw value, which is null when its key is unset, goes through store.strings on its
        // own, so the three fields do not affect one another.
        val prefs = SourcePrefs(
            keywords = store.strings(value[store.kKeywords]),
            favorites = store.strings(value[store.kFavs]),
            blocked = store.strings(value[store.kBlocked])
        )
        downstream.emit(prefs)
    }
}
