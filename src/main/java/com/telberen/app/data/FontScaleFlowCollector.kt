/*
 * Emits the kFont value of each snapshot, falling back to 1f when unset, the same default as
 * Store.fontScale.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FontScaleFlowCollector(
    private val collector: FlowCollector<Float>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.kFont] ?: 1f)
    }
}
