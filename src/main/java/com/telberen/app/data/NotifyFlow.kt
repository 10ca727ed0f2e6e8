/*
 * Every collect call re-collects source, handing each preferences snapshot to a new
 * NotifyFlowCollector that emits the notification switch.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotifyFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotifyFlowCollector(collector, store))
    }
}
