/*
 * Wraps a Preferences flow so that each snapshot reaches the collector as the onboarded flag.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnboardedFlow(
    private val upstream: Flow<Preferences>,
    private val store: Store
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts its own upstream collection with a new OnboardedCollector.
        upstream.collect(OnboardedCollector(collector, store))
    }
}
