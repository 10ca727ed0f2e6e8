package com.telberen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telberen.app.data.Category

/**
 * Interest picker: loading or error message while the category list is empty, otherwise a
 * two-column grid of toggles, with the finish button pinned below in both cases.
 */
@Composable
private fun InterestsStep(
    categories: List<Category>,
    loading: Boolean,
    error: Boolean,
    picked: Set<String>,
    onRetry: () -> Unit,
    onToggle: (String) -> Unit,
    onFinish: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        if (categories.isEmpty()) {
            Column(
                Modifier.weight(1f).padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A retry in flight shows the loading text even if the error flag is still set,
                // and the retry button stays hidden until loading ends.
                Txt(if (error && !loading) "Konular yüklenemedi" else "Konular yükleniyor…",
                    Type.headline, color = B.c.ink)
                if (error && !loading) PrimaryButton("Tekrar dene", Modifier.padding(top = 18.dp).fillMaxWidth(),
                    onClick = onRetry)
            }
        } else {
            Txt("Kaç konu seçersen seç; istediğin zaman değiştirebilirsin.",
                Type.body.copy(fontSize = 14.sp), modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
                color = B.c.muted)
            // weight(1f) gives the grid only the height left over, so the footer stays on screen
            // however many categories there are.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2), modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id keeps each row tied to its category when the list changes; ids must
                // be unique, since duplicate keys make the lazy grid throw.
                itemsIndexed(categories, key = { _, c -> c.id }) { _, c ->
                    OptionRow(c.name, c.id in picked, Modifier) { onToggle(c.id) }
                }
            }
        }
        Box(Modifier.fillMaxWidth().background(B.c.bg), Alignment.TopStart) {
            Column(Modifier.navigationBarsPadding()) {
                Hairline()
                // Finishing needs at least one pick; the label shows the count, e.g. three picks
                // reads "Devam · 3 konu".
                PrimaryButton(
                    if (picked.isEmpty()) "En az bir konu seç" else "Devam  ·  ${picked.size} konu",
                    Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 14.dp),
                    enabled = picked.isNotEmpty(), onClick = onFinish,
                )
            }
        }
    }
}
