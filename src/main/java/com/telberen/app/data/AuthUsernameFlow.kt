/*
 * Maps each source preferences snapshot to the username, or null without a stored auth token, via
 * a fresh AuthUsernameFlowCollector.
 */
package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AuthUsernameFlow(
    private val source: Flow<Preferences>,
    private val store: Store
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AuthUsernameFlowCollector(collector, store))
    }
}
