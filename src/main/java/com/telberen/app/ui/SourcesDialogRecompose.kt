/*
 * Keeps the arguments of one SourcesDialog call and replays that call through runComposable when
 * invoked; the first argument must be a Composer, or the cast fails.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composer

class SourcesDialogRecompose(
    val title: String,
    val hint: String,
    val selected: List<String>,
    val blockedOrFavorite: List<String>,
    val candidates: List<String>,
    val premium: Boolean,
    val onChange: (List<String>) -> Unit,
    val onUpgrade: () -> Unit,
    val onDismiss: () -> Unit,
    val changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, force: Any?): Any? {
        // Passes changed on with its lowest bit set.
        return (composer as Composer).runComposable(changed or 1) { SourcesDialog(title, hint, selected, blockedOrFavorite, candidates, premium, onChange, onUpgrade, onDismiss) }
    }
}
