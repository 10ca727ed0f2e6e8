package com.telberen.app.data

/**
 * All fields are optional, so an empty Profile() is valid. Gender and age stay null until set.
 */
data class Profile(
    val name: String = "",
    val gender: String? = null,
    val age: Int? = null
)
