/*
 * Builds a three-column profile summary showing the selected topic count, a notification on/off
 * label and the news count. Each column has equal weight, and 1dp hairline dividers sit between
 * the columns. The three State values are read during composition, so a change to any of them
 * recomposes the row. systemAllowed is fixed when the item is constructed.
 */
package com.telberen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telberen.app.data.News

/**
 * Profil özet satırı: aktif konu · bildirim · haber sayısı, aralarında ince
 * ayraçlarla. Bildirim etiketi, sistem bildiriminin gerçekte açık olup
 * olmadığını da yansıtır.
 */
class StatsRowItem(
    private val colors: BrandColors,
    private val systemAllowed: Boolean,
    private val selected: State<Set<String>>,
    private val notify: State<Boolean>,
    private val news: State<List<News>>,
) {
    @Composable
    fun Content() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 22.dp)
                .staggered(2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // selected is a Set, so duplicates cannot inflate the count; an empty set shows 0.
            Stat(value = selected.value.size.toString(), label = "Konu", modifier = Modifier.weight(1f))
            // The 40dp divider is centred vertically, although the row aligns its stats to the
            // top.
            Box(
                Modifier
                    .width(1.dp)
                    .height(40.dp)
                    .background(colors.hairline)
                    .align(Alignment.CenterVertically)
            )
            // Shows Açık only when both the in-app setting and the system permission are on. For
            // example, notify true with systemAllowed false yields Kapalı, so a blocked system
            // permission never reads as on.
            Stat(
                value = if (notify.value && systemAllowed) "Açık" else "Kapalı",
                label = "Bildirim",
                modifier = Modifier.weight(1f),
            )
            Box(
                Modifier
                    .width(1.dp)
                    .height(40.dp)
                    .background(colors.hairline)
                    .align(Alignment.CenterVertically)
            )
            // Counts every element in the list as it stands; an empty list shows 0.
            Stat(value = news.value.size.toString(), label = "Haber", modifier = Modifier.weight(1f))
        }
    }
}
