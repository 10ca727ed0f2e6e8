/*
 * Fills the keyword card's flow row with one TagChip per keyword in list order, and shows no chips
 * for an empty list. Each chip gets a remembered remove callback keyed on onChange, the keyword
 * list and that keyword. Pressing remove passes onChange the list without the chip's keyword, and
 * the caller stores the new list.
 */
package com.telberen.app.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@OptIn(ExperimentalLayoutApi::class)
internal class KeywordsCardChipsContent(
    internal val keywords: List<String>,
    internal val onChange: (List<String>) -> Unit,
) : Function3<FlowRowScope, Composer, Int, Unit> {

    override fun invoke(flowRowScope: FlowRowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C*170@8830L26,170@8819L37:PrefsDialogs.kt#ezc0jq")
        // Same skip test as the button content, using the mask for this three-parameter form.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2028149897, changed, -1, "com.telberen.app.ui.KeywordsCard.<anonymous>.<anonymous> (PrefsDialogs.kt:170)")
            }
            for (k in keywords) {
                // One remembered remove callback per chip
                composer.startReplaceGroup(1937287929)
                sourceInformation(composer, "CC(remember):PrefsDialogs.kt#9igjgp")
                // The non-short-circuit or keeps all three changed checks running for every chip.
                val invalid = composer.changed(onChange) or composer.changedInstance(keywords) or composer.changed(k)
                val remembered = composer.rememberedValue()
                val value: Any?
                if (!invalid && remembered !== Composer.Empty) {
                    value = remembered
                } else {
                    // minus drops only the first match: with keywords [a, b, a] and k = a, either
                    // a chip sends [b, a].
                    value = { onChange(keywords - k) }
                    composer.updateRememberedValue(value)
                }
                @Suppress("UNCHECKED_CAST")
                val onRemove = value as () -> Unit
                composer.endReplaceGroup()
                composer.runComposable(0) { TagChip(k, onRemove) }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
