package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect subscribes to source anew and maps every preferences snapshot through
 * ProfileCollector.
 */
class ProfileFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<Profile?> {
    override suspend fun collect(collector: FlowCollector<Profile?>) {
        source.collect(ProfileCollector(collector, store))
    }
}
