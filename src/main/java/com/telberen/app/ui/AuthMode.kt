/*
 * Two authentication modes, login or register, as an enum with no other state.
 */
package com.telberen.app.ui

enum class AuthMode { Login, Register }
