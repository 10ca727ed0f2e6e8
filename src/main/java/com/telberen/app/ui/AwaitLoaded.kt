/*
 * Suspends until the view model's loaded flow first emits true, then returns true.
 */
package com.telberen.app.ui

import kotlinx.coroutines.flow.first

internal suspend fun awaitLoaded(viewModel: MainViewModel) = viewModel._loaded.first { it }
