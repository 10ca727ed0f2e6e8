/*
 * Wraps a Preferences flow so that each snapshot reaches the collector as the News list built by
 * NewsCollector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NewsFlow(
    private val upstream: Flow<Preferences>,
    private val store: Store
) : Flow<List<News>> {
    override suspend fun collect(collector: FlowCollector<List<News>>) {
        // Each collect call starts its own upstream collection with a new NewsCollector.
        upstream.collect(NewsCollector(collector, store))
    }
}
