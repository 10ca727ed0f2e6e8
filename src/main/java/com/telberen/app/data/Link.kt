/*
 * Serializable name and URL pair; both fields lack defaults, so decoding requires them.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Link(val name: String, val url: String)
