/*
 * Wraps a Preferences flow so that each snapshot reaches the collector as a SourcePrefs value.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SourcePrefsFlow(
    private val upstream: Flow<Preferences>,
    private val store: Store
) : Flow<SourcePrefs> {
    override suspend fun collect(collector: FlowCollector<SourcePrefs>) {
        // Each collect call starts its own upstream collection with a new SourcePrefsCollector.
        upstream.collect(SourcePrefsCollector(collector, store))
    }
}
