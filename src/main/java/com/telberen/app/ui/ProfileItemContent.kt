/*
 * Builds the header item at the top of a lazy profile list: a wave background with the wordmark
 * over its top and a round avatar that hangs below its bottom edge. The avatar shows the first
 * letter of the profile name. The name is read from the State during composition, so a change to
 * the profile name redraws the letter.
 */
package com.telberen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telberen.app.data.Profile
import java.util.Locale

/** Header item of the profile list: wave header, wordmark and the avatar with the name's initial. */
@Suppress("FunctionNaming")
class ProfileItemContent(
    private val colors: BrandColors,
    private val profile: State<Profile>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Box draws its children in order, so the wordmark and avatar paint over the wave.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            WaveHeader(
                Modifier
                    .fillMaxWidth()
                    .height(210.dp),
            )
            // wordmark anchored to the top of the header
            Column(
                Modifier.statusBarsPadding().padding(horizontal = 22.dp, vertical = 14.dp).staggered(0),
                verticalArrangement = Arrangement.Top,
            ) {
                Wordmark(markSize = 30.dp, color = Color.White, showTagline = true)
            }
            // Avatar with a ring in the background colour, anchored to the bottom centre and pushed 44dp down
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 0.dp)
                    .offset(y = 44.dp)
                    .size(96.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .border(4.dp, colors.bg, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The inner 84dp circle leaves 6dp on each side. The outer 4dp border is drawn
                // inside the 96dp bounds, so a 2dp ring of the surface colour shows between the
                // border and the navy disc.
                Box(
                    Modifier.size(84.dp).clip(CircleShape).background(colors.navy),
                    contentAlignment = Alignment.Center,
                ) {
                    // Turkish uppercasing maps a leading "i" to dotted "İ" rather than "I". A
                    // blank or all-space name trims to empty and shows "?".
                    val initial = profile.value.name.trim().take(1).uppercase(Locale("tr", "TR")).ifEmpty { "?" }
                    Txt(initial, Type.display.copy(fontSize = 38.sp), color = Color.White)
                }
            }
        }
    }
}
