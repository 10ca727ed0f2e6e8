/*
 * Each collected value, true or false, runs syncDevice and then refreshNews on the view model's
 * repo.
 */
package com.telberen.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SyncAndRefreshCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.repo.syncDevice()
        viewModel.repo.refreshNews()
    }
}
