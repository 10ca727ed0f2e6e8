/*
 * Builds a Profile from each Preferences snapshot and emits it to the downstream collector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ProfileCollector(
    private val downstream: FlowCollector<Profile>,
    private val store: Store
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Only name gets a default, the empty string; gender and age stay null when their keys are
        // unset.
        val profile = Profile(
            name = value[store.kName] ?: "",
            gender = value[store.kGender],
            age = value[store.kAge]
        )
        downstream.emit(profile)
    }
}
