/*
 * Serializable record of links, publisher names and optional contact, privacy, licence and
 * warranty texts; defaults let missing keys decode.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class About(
    val aggregators: List<Link> = emptyList(),
    val publishers: List<String> = emptyList(),
    val contactEmail: String? = null,
    val privacyUrl: String? = null,
    val licence: String? = null,
    val noWarranty: String? = null,
)
