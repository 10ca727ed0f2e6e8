package com.telberen.app.data

import kotlinx.serialization.Serializable

// A popup interaction event, identified by its type.
@Serializable
data class PopupEvent(val type: String)
