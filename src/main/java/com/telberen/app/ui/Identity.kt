package com.telberen.app.ui

/** Predicate that passes the flag through unchanged. */
private suspend fun identity(value: Boolean) = value
