/*
 * Draws the keyword card's add button, the label "Ekle" in the title style at 15sp and the brand
 * colour, with a bounce click that runs the add action. Across recompositions the same remembered
 * KeywordsCardAddButtonAction is reused unless keywords or onChange changed, so the click handler
 * keeps its identity; text and error are captured as state holders but never compared.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.reflect.KFunction

internal class KeywordsCardButtonContent(
    internal val keywords: List<String>,
    internal val onChange: (List<String>) -> Unit,
    internal val c: BrandColors,
    internal val text: MutableState<String>,
    internal val error: MutableState<String?>,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C175@9170L5,175@9132L44,175@9076L168:PrefsDialogs.kt#ezc0jq")
        // When the changed flags report nothing new and the composer allows skipping, the whole
        // body is skipped; otherwise it runs, wrapped in trace events while tracing is on.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1428253207, changed, -1, "com.telberen.app.ui.KeywordsCard.<anonymous>.<anonymous> (PrefsDialogs.kt:175)")
            }
            val style = Type.title.copy(fontSize = 15.sp)
            val modifier: Modifier = Modifier
            composer.startReplaceGroup(999572325)
            sourceInformation(composer, "CC(remember):PrefsDialogs.kt#9igjgp")
            // Uses or rather than || so both checks always run, because each changed call records
            // its argument for the next comparison.
            val invalid = composer.changedInstance(keywords) or composer.changed(onChange)
            val remembered = composer.rememberedValue()
            val value: Any?
            if (!invalid && remembered !== Composer.Empty) {
                value = remembered
            } else {
                // Reached on first composition, while the slot still holds Composer.Empty, or
                // after keywords or onChange changed; stored so later passes reuse it.
                value = KeywordsCardAddButtonAction(keywords, onChange, text, error)
                composer.updateRememberedValue(value)
            }
            val onAdd = value as KFunction<*>
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            composer.runComposable(6) {
            val clickModifier = modifier.bounceClick(false, false, onAdd as () -> Unit)
            Txt(
                "Ekle",
                style,
                clickModifier.padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
                c.brand,
            )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
