/*
 * Serializable record of username, password and optional profile and source-preference lists.
 */
package com.telberen.app.data

import kotlinx.serialization.Serializable

/**
 * Credentials default to empty strings; every other field defaults to null.
 */
@Serializable
data class AuthBody(
    val username:String="", val password:String="", val name:String?=null,
    val gender:String?=null, val age:Int?=null,
    val categories:List<String>?=null, val keywords:List<String>?=null,
    val favSources:List<String>?=null, val blockedSources:List<String>?=null
)
