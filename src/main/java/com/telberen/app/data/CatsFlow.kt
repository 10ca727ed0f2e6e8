/*
 * Wraps a Preferences flow so that each snapshot reaches the collector as the string set stored
 * under store.kCats.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatsFlow(
    private val upstream: Flow<Preferences>,
    private val store: Store
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each collect call starts its own upstream collection with a fresh CatsCollector.
        upstream.collect(CatsCollector(collector, store))
    }
}
