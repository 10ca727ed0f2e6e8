/*
 * Wraps a single password string in a kotlinx-serializable data class.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PasswordOnly(
    val password: String,
)
