/*
 * Keeps the arguments of one KeywordsDialog call and replays that call through runComposable when
 * invoked with a Composer.
 */
package com.telberen.app.ui

import androidx.compose.runtime.Composer

class KeywordsDialogRecompose(
    val keywords: List<String>,
    val premium: Boolean,
    val onChange: (List<String>) -> Unit,
    val onUpgrade: () -> Unit,
    val onDismiss: () -> Unit,
    val changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, force: Any?): Any? {
        // Passes changed on with its lowest bit forced on.
        return (composer as Composer).runComposable(changed or 1) { KeywordsDialog(keywords, premium, onChange, onUpgrade, onDismiss) }
    }
}
