package com.telberen.app.ui

import androidx.compose.runtime.MutableState

// Adds the source to the selection and clears the search query
internal class SourcesCardAddAction(
    internal val `$onChange`: (List<String>) -> Unit,
    internal val `$selected`: List<String>,
    internal val `$s`: String,
    internal val `$query$delegate`: MutableState<String>,
) : Function0<Unit> {

    /**
     * Appends without a duplicate check, so adding s twice gives [s, s]; the query is then
     * cleared.
     */
    override fun invoke() {
        `$onChange`(`$selected` + `$s`)
        `$query$delegate`.value = ""
    }
}
