/*
 * Emits the raw kTheme value, null when unset, whereas Store.theme substitutes a default id.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeFlowCollector(
    private val collector: FlowCollector<String?>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.kTheme])
    }
}
