/*
 * Serializable reply holding an optional error message, which decodes to null when the field is
 * absent.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ErrorReply(val error: String? = null)
