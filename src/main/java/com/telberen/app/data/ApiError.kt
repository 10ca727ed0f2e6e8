/*
 * Exception type carrying only a message string, with no cause.
 */
package com.telberen.app.data

class ApiError(message: String) : Exception(message)
