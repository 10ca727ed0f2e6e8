/*
 * Serializable pair of a token string and a User, both required.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResult(val token:String, val user:User)
