/*
 * Holds an old and a new password string as a kotlinx-serializable data class.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PasswordBody(
    val oldPassword: String,
    val newPassword: String,
)
