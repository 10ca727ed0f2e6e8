/*
 * Holds one news item as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and title; absent fields take these defaults, so a missing createdAt
 * reads as 0.
 */
@Serializable
data class News(
    val id: Long,
    val title: String,
    val summary: String = "",
    val body: String = "",
    val imageUrl: String? = null,
    val url: String? = null,
    val category: String = "",
    val categoryName: String = "",
    val sourceName: String? = null,
    val sponsored: Boolean = false,
    val createdAt: Long = 0L
)
