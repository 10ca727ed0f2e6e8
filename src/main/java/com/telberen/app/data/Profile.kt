package com.telberen.app.data

/**
 * All fields are optional, so an empty Profile() is valid. Gender and age stay null until set.
 */
data class Profile(
    val name: String = "",
    val gender: String? = null,
    val age: Int? = null
) {
    /** Karşılamada kullanılan ilk ad; ad boşsa null. */
    val firstName: String? get() = name.trim().substringBefore(' ').ifEmpty { null }
}
