/*
 * Every collect call re-collects source, handing each preferences snapshot to a new
 * FontScaleFlowCollector that emits the stored font scale.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontScaleFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(FontScaleFlowCollector(collector, store))
    }
}
