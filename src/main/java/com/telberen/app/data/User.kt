/*
 * Holds a user profile: an id, optional personal details, and lists of chosen categories,
 * keywords, and favoured and blocked sources.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

/**
 * Only username is required when decoding; each other property falls back to its default if
 * absent.
 */
@Serializable
data class User(
    val id: Int = 0,
    val username: String,
    val name: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val categories: List<String> = emptyList(),
    val keywords: List<String> = emptyList(),
    val favSources: List<String> = emptyList(),
    val blockedSources: List<String> = emptyList()
)
