/*
 * Holds one category's id, slug, name and optional details as serializable data.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

/**
 * When description or imageUrl is missing from decoded input, it defaults to null.
 */
@Serializable
data class Category(
    val id: Int,
    val slug: String,
    val name: String,
    val description: String? = null,
    val imageUrl: String? = null,
)
