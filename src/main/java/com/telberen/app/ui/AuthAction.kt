/*
 * Runs the block and reports null on success, or the failure's message with a default text.
 */
package com.telberen.app.ui

private suspend fun authAction(onDone: (String?) -> Unit, block: suspend () -> Result<Unit>) {
    onDone(block().exceptionOrNull()?.let { it.message ?: "Bir sorun oluştu, tekrar dene." })
}
