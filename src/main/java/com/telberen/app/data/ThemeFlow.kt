/*
 * Every collect call re-collects source, passing each preferences snapshot to a new
 * ThemeFlowCollector that emits the stored theme id.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(ThemeFlowCollector(collector, store))
    }
}
