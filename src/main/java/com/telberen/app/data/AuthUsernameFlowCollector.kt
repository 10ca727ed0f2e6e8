package com.telberen.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AuthUsernameFlowCollector(
    private val collector: FlowCollector<String?>,
    private val store: Store
) : FlowCollector<Preferences> {
    /**
     * A stored username with no auth token still yields null; with a token but no username, null
     * too.
     */
    override suspend fun emit(value: Preferences) {
        // The username only counts as signed in while an auth token is stored
        collector.emit(if (value[store.kAuthToken] != null) value[store.kUsername] else null)
    }
}
