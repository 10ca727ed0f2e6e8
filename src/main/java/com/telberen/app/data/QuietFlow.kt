/*
 * Wraps a Preferences flow so that each snapshot reaches the collector as a Store.Quiet value.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QuietFlow(
    private val upstream: Flow<Preferences>,
    private val store: Store
) : Flow<Store.Quiet> {
    override suspend fun collect(collector: FlowCollector<Store.Quiet>) {
        // Each collect call starts its own upstream collection with a new QuietCollector.
        upstream.collect(QuietCollector(collector, store))
    }
}
