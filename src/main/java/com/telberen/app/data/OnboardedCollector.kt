/*
 * Reads the boolean stored under store.kOnboarded from each Preferences snapshot and forwards it
 * downstream.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class OnboardedCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key is emitted as false.
        downstream.emit(value[store.kOnboarded] ?: false)
    }
}
