/*
 * Converts each Preferences snapshot into the string set stored under store.kCats and passes it to
 * the downstream collector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class CatsCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key is emitted as an empty set, never null.
        downstream.emit(value[store.kCats] ?: emptySet())
    }
}
