/*
 * Every collect call re-collects source, passing each preferences snapshot to a new
 * PremiumFlowCollector that emits the premium flag.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PremiumFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PremiumFlowCollector(collector, store))
    }
}
