package com.telberen.app.ui

import androidx.compose.runtime.MutableState

// Adds the source to the selection and clears the search query
internal class SourcesCardAddAction(
    internal val onChange: (List<String>) -> Unit,
    internal val selected: List<String>,
    internal val source: String,
    internal val query: MutableState<String>,
) : Function0<Unit> {

    /**
     * Appends without a duplicate check, so adding a source twice gives [source, source]; the query
     * is then cleared.
     */
    override fun invoke() {
        onChange(selected + source)
        query.value = ""
    }
}
