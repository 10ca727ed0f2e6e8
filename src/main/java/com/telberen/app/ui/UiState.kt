/*
 * Holds screen state: the category list, a loading flag and optional error text.
 */
package com.telberen.app.ui

import com.telberen.app.data.Category

data class UiState(val categories: List<Category> = emptyList(), val loading: Boolean = true, val error: String? = null)
