/*
 * Builds a Store.Quiet value from each Preferences snapshot and forwards it to the downstream
 * collector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class QuietCollector(
    private val downstream: FlowCollector<Store.Quiet>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unset keys fall back to disabled, start hour 23 and end hour 7, so an empty store emits
        // Quiet(false, 23, 7).
        val quiet = Store.Quiet(
            enabled = value[store.kQuietOn] ?: false,
            startHour = value[store.kQuietStart] ?: 23,
            endHour = value[store.kQuietEnd] ?: 7
        )
        downstream.emit(quiet)
    }
}
