package com.telberen.app.data

import kotlinx.serialization.Serializable

/** Token + tercihler. */
@Serializable
data class DeviceBody(
    val token: String,
    val categories: List<String>,
    val name: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val keywords: List<String>? = null,
    val favSources: List<String>? = null,
    val blockedSources: List<String>? = null,
)
