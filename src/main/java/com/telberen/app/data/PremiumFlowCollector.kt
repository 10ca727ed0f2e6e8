/*
 * Emits the kPremium flag per snapshot; a missing key yields false, so users count as non-premium
 * by default.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.kPremium] ?: false)
    }
}
