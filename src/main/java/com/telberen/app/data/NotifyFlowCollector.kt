/*
 * Emits the kNotify flag per snapshot; an unset key yields true, so notifications default to on.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotifyFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.kNotify] ?: true)
    }
}
