/*
 * Lays out the sources card's selected sources as TagChips in a flow row, one per entry and in
 * selection order; an empty selection draws nothing. Each chip remembers its own remove callback
 * and rebuilds it only when onChange, the selected list or that chip's source changes. Removal
 * hands onChange a new list and never edits selected in place.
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
internal class SourcesCardChipsContent(
    internal val selected: List<String>,
    internal val onChange: (List<String>) -> Unit,
) : Function3<FlowRowScope, Composer, Int, Unit> {

    override fun invoke(flowRowScope: FlowRowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C*102@4879L26,102@4868L37:PrefsDialogs.kt#ezc0jq")
        // Skips the body when the changed flags for this three-parameter lambda show no change and
        // skipping is allowed.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1202687657, changed, -1, "com.telberen.app.ui.SourcesCard.<anonymous>.<anonymous> (PrefsDialogs.kt:102)")
            }
            for (s in selected) {
                // One remembered remove callback per chip
                composer.startReplaceGroup(-290096617)
                sourceInformation(composer, "CC(remember):PrefsDialogs.kt#9igjgp")
                // Plain or, not ||, so every changed call runs and records its value on each pass.
                val invalid = composer.changed(onChange) or composer.changedInstance(selected) or composer.changed(s)
                val remembered = composer.rememberedValue()
                val value: Any?
                if (!invalid && remembered !== Composer.Empty) {
                    value = remembered
                } else {
                    // Only the first equal entry is removed: selected [x, y, x] with s = x yields
                    // [y, x], from either x chip.
                    value = { onChange(selected - s) }
                    composer.updateRememberedValue(value)
                }
                @Suppress("UNCHECKED_CAST")
                val onRemove = value as () -> Unit
                composer.endReplaceGroup()
                composer.runComposable(0) { TagChip(s, onRemove) }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
