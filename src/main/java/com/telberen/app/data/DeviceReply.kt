/*
 * Holds a serializable reply carrying ok and auth flags.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

/**
 * If a field is absent, decoding uses its default value of true instead of failing.
 */
@Serializable
data class DeviceReply(
    val ok: Boolean = true,
    val auth: Boolean = true,
)
