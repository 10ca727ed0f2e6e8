package com.telberen.app.data

import kotlinx.serialization.Serializable

// In-app popup / announcement.
@Serializable
data class Popup(
    val id: Int,
    val title: String,
    val body: String = "",
    val imageUrl: String? = null,
    val buttonLabel: String? = null,
    val buttonUrl: String? = null,
    val kind: String = "info",
    val audience: String = "all",
)
