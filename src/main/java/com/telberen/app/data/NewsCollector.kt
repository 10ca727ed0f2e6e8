/*
 * Turns each Preferences snapshot into a News list and passes that list to the downstream
 * collector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class NewsCollector(
    private val downstream: FlowCollector<List<News>>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is unset, the raw value is null, and store.decode receives that null
        // unchanged.
        downstream.emit(store.decode(value[store.kNews]))
    }
}
