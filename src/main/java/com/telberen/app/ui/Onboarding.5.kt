package com.telberen.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telberen.app.ui.B.c

// Selectable option row with animated border and background colours, a title text and a check dot.
@Composable
private fun OptionRow(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val border by animateColorAsState(if (selected) c.brand else c.hairline, tween(250), label = "optB")
    val bg by animateColorAsState(if (selected) c.brandSoft else c.surface, tween(250), label = "optBg")
    // One shape serves both clip and border, so the outline follows the clipped corners.
    val shape = RoundedCornerShape(16.dp)
    // Clip comes before background so the fill stays inside the rounded corners, and padding comes
    // last so fill and border span the whole row while only the content is inset.
    Row(
        modifier.fillMaxWidth()
            .bounceClick(onClick = onClick)
            .clip(shape)
            .background(bg)
            .border(if (selected) 2.dp else 1.dp, border, shape)
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the label all remaining width, keeping the check dot at the right edge.
        Txt(label, style = Type.title.copy(fontWeight = if(selected) FontWeight.Bold else FontWeight.Medium), modifier = Modifier.weight(1f))
        CheckDot(selected = selected)
    }
}
