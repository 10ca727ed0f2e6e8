/*
 * Compose dialogs let the user pick news sources and alert keywords, and show popups that come
 * from the view model. SourcesCard and KeywordsCard never change the lists they receive. Each add
 * or remove is reported through onChange as a whole new list, so the caller must pass the updated
 * list back before the chips or counters change. Each Card has a Dialog wrapper that sends both
 * the system dismiss and the card's own close button to one callback. Entries are compared only
 * after both sides go through foldText. PopupHost watches the view model's popup flow, reports
 * each popup id as shown, and turns the popup's action button into opening an article.
 */
package com.telberen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.data.Limits
import com.telberen.app.data.News
import com.telberen.app.data.Popup
import com.telberen.app.data.foldText

/**
 * Pill-shaped chip whose whole surface, not only the close icon, is the click target, so a tap
 * anywhere on it calls onRemove; haptic feedback is turned off for it.
 */
@Composable
internal fun TagChip(text: String, onRemove: () -> Unit) {
    val c = B.c
    val shape = RoundedCornerShape(50)
    Row(
        Modifier
            .clip(shape)
            .background(c.brandSoft)
            .border(1.dp, c.brand.copy(alpha = 0.5f), shape)
            .bounceClick(haptic = false, onClick = onRemove)
            .padding(start = 14.dp, top = 7.dp, end = 8.dp, bottom = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Txt(text, style = Type.title.copy(fontSize = 14.sp), color = c.brand)
        Icon(Icons.Filled.Close, contentDescription = "Kaldır", tint = c.brand,
            modifier = Modifier.padding(start = 6.dp).size(16.dp))
    }
}

/**
 * The caller's modifier comes before clip and background, so any padding the caller passes sits
 * outside the navy pill rather than inside it.
 */
@Composable
fun PremiumTag(modifier: Modifier = Modifier) {
    Txt(
        "PREMİUM",
        style = Type.label.copy(fontSize = 10.sp, letterSpacing = 1.2.sp),
        modifier.clip(RoundedCornerShape(50)).background(B.c.navy).padding(horizontal = 9.dp, vertical = 4.dp),
        B.c.gold,
    )
}

/**
 * Navy panel with a message and a single pill button; only the pill calls onUpgrade, and the
 * message text is not clickable.
 */
@Composable
private fun UpgradeNote(text: String, onUpgrade: () -> Unit) {
    val c = B.c
    Column(
        Modifier.fillMaxWidth().padding(top = 14.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(c.navy)
            .padding(16.dp),
    ) {
        Txt(text, style = Type.small, color = Color.White.copy(alpha = 0.85f))
        Txt(
            "Premium'a geç",
            style = Type.title.copy(fontSize = 14.sp),
            Modifier.padding(top = 12.dp)
                .clip(RoundedCornerShape(50))
                .background(c.brand)
                .bounceClick(haptic = false, onClick = onUpgrade)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            Color.White,
        )
    }
}

/* Kaynak / filtre seçim ekranı. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SourcesCard(
    title: String,
    hint: String,
    selected: List<String>,
    blockedOrFavorite: List<String>,
    candidates: List<String>,
    premium: Boolean,
    onChange: (List<String>) -> Unit,
    onUpgrade: () -> Unit,
    onClose: () -> Unit,
) {
    val c = B.c
    // full turns true once the selection reaches the limit or goes past it; for example, with a
    // limit of 2 and two sources selected, the search field is hidden and a note is shown instead.
    val limit = Limits.sourceLimit(premium)
    val full = selected.size >= limit
    var query by remember { mutableStateOf("") }
    // Rebuilt on every recomposition from both the selection and the blocked/favorite list, so a
    // candidate is left out when its folded form matches either one, even if its exact spelling
    // differs.
    val taken = (selected + blockedOrFavorite).map { foldText(it) }.toSet()
    // A blank query lists every candidate that is not taken; otherwise the query is trimmed and
    // folded and used as a substring test, so " ab " becomes "ab" and matches any candidate whose
    // folded name contains the folded "ab".
    val list = candidates.filter { name ->
        foldText(name) !in taken &&
            (query.isBlank() || foldText(name).contains(foldText(query.trim())))
    }

    DialogCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Txt(title, style = Type.headline.copy(fontSize = 22.sp), Modifier.weight(1f))
            // The counter turns to the brand color exactly when full is true, using the same >=
            // test as the rest of the card.
            Txt(
                "${selected.size} / $limit",
                style = Type.title.copy(fontSize = 15.sp),
                color = if (full) c.brand else c.muted,
            )
        }
        Txt(hint, style = Type.small, color = c.muted, modifier = Modifier.padding(top = 6.dp))

        if (selected.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // List minus removes only the first equal element, so if a name appears twice in
                // selected, tapping its chip removes one copy.
                selected.forEach { k -> TagChip(k) { onChange(selected - k) } }
            }
        }

        // Three exclusive states: full for a free user shows the upgrade prompt, full for a
        // premium user shows a plain notice, and only when not full is the search field shown, so
        // this UI cannot add past the limit.
        if (full && !premium) {
            UpgradeNote(
                "Ücretsiz üyelikte en fazla 2 kaynak seçebilirsin. Premium ile 10 kaynağa kadar ekle.",
                onUpgrade,
            )
        } else if (full) {
            Txt(
                "En fazla 10 kaynak seçilebilir. Yeni eklemek için bir tanesini kaldır.",
                style = Type.small,
                color = c.muted,
                modifier = Modifier.padding(top = 12.dp),
            )
        } else {
            // Typed text is cut to 40 characters before it is stored in query.
            AuthField(
                "Kaynak ara",
                query,
                { query = it.take(40) },
                KeyboardType.Text,
                false,
                ImeAction.Search,
            )
            when {
                // An empty result is worded differently depending on the cause: no candidates at
                // all reads as still loading, while candidates that are all filtered out read as
                // no match.
                list.isEmpty() -> Txt(
                    if (candidates.isEmpty()) "Kaynak listesi yükleniyor…" else "Eşleşen kaynak yok.",
                    style = Type.small,
                    color = c.muted,
                    modifier = Modifier.padding(top = 12.dp),
                )
                else -> LazyColumn(
                    Modifier.padding(top = 6.dp).heightIn(max = 230.dp),
                ) {
                    // Rows are keyed by the candidate string itself.
                    items(list, key = { it }) { name ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .bounceClick(onClick = {
                                    if (name !in selected) onChange(selected + name)
                                    query = ""
                                })
                                .padding(vertical = 11.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Txt(
                                name,
                                style = Type.body,
                                modifier = Modifier.weight(1f),
                                color = if (name in selected) c.brand else c.ink,
                            )
                            if (name in selected) {
                                Icon(Icons.Filled.CheckCircle, contentDescription = null,
                                    tint = c.brand, modifier = Modifier.size(18.dp))
                            }
                        }
                        Divider(color = c.hairline)
                    }
                }
            }
        }

        // Choices were already sent through onChange as they happened, so this button only closes
        // and has nothing to commit.
        PrimaryButton("Tamam", Modifier.padding(top = 18.dp).fillMaxWidth(), onClick = onClose)
    }
}

@Composable
fun SourcesDialog(
    title: String,
    hint: String,
    selected: List<String>,
    blockedOrFavorite: List<String>,
    candidates: List<String>,
    premium: Boolean,
    onChange: (List<String>) -> Unit,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside, pressing back and pressing the card's Tamam button all end up in onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        SourcesCard(title, hint, selected, blockedOrFavorite, candidates, premium, onChange, onUpgrade, onDismiss)
    }
}

/* Anahtar kelimeler (Premium). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun KeywordsCard(
    keywords: List<String>,
    premium: Boolean,
    onChange: (List<String>) -> Unit,
    onUpgrade: () -> Unit,
    onClose: () -> Unit,
) {
    val c = B.c
    // The states are kept as MutableState objects, not only as delegated vars, so the same objects
    // can be handed to keywordsCardAdd, which reads and writes them from outside composition.
    val kwState = remember { mutableStateOf("") }
    val kwErrorState = remember { mutableStateOf<String?>(null) }
    var kw by kwState
    var kwError by kwErrorState

    // Shared by the keyboard's Done action and the trailing "Ekle" text, so both run the same
    // checks.
    fun add() = keywordsCardAdd(keywords, onChange, kwState, kwErrorState)

    DialogCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Txt("Anahtar kelimeler", style = Type.headline.copy(fontSize = 22.sp), Modifier.weight(1f))
            if (premium) {
                Txt("${keywords.size} / ${Limits.MAX_KEYWORDS}", style = Type.title.copy(fontSize = 15.sp), color = c.muted)
            } else {
                PremiumTag()
            }
        }
        Txt(
            "Başlığında ya da özetinde bu kelimeler geçen haberler, seçmediğin konulardan bile bildirim olarak gelir. Büyük/küçük harf ve Türkçe karakter fark etmez.",
            style = Type.small,
            color = c.muted,
            modifier = Modifier.padding(top = 6.dp),
        )

        // Free users see only the upgrade note: any stored keywords are neither shown as chips nor
        // removable here, and no input field appears.
        if (!premium) {
            UpgradeNote(
                "Anahtar kelime takibi Premium üyelere özel. Örneğin \"dolar\" ya da \"Trabzonspor\" yaz, geçtiği her haberden haberdar ol.",
                onUpgrade,
            )
        } else {
            if (keywords.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    keywords.forEach { k -> TagChip(k) { onChange(keywords - k) } }
                }
            }

            AuthField(
                "Yeni kelime",
                kw,
                { kw = it.take(40); kwError = null },
                KeyboardType.Text,
                false,
                ImeAction.Done,
                onDone = ::add,
                trailing = {
                    Txt(
                        "Ekle",
                        style = Type.title.copy(fontSize = 15.sp),
                        modifier = Modifier.bounceClick(onClick = { add() }).padding(8.dp),
                        color = c.brand,
                    )
                },
            )
            kwError?.let {
                Txt(it, style = Type.small, color = c.brand, modifier = Modifier.padding(top = 8.dp))
            }
        }

        PrimaryButton("Tamam", Modifier.padding(top = 18.dp).fillMaxWidth(), onClick = onClose)
    }
}

/**
 * The checks run in order and the first failing one sets the message: too short after trimming,
 * then already present after folding, then list at Limits.MAX_KEYWORDS. So with a full list,
 * typing a word that is already there reports the duplicate and not the cap.
 */
internal fun keywordsCardAdd(keywords: List<String>, onChange: (List<String>) -> Unit, text: MutableState<String>, error: MutableState<String?>) {
    var kw by text
    var kwError by error
    // Trimming comes before the length test, so "  ab  " is measured as length 2, and the trimmed
    // form is what gets stored.
    val t = kw.trim()
    kwError = when {
        t.length < Limits.MIN_KEYWORD -> "En az 3 harf yaz"
        keywords.any { foldText(it) == foldText(t) } -> "Bu kelime zaten ekli"
        keywords.size >= Limits.MAX_KEYWORDS -> "En fazla 10 kelime eklenebilir"
        else -> null
    }
    // On success the caller gets the old list with t appended and the field is emptied; on failure
    // the typed text stays so the user can fix it.
    if (kwError == null) {
        onChange(keywords + t)
        kw = ""
    }
}

@Composable
fun KeywordsDialog(
    keywords: List<String>,
    premium: Boolean,
    onChange: (List<String>) -> Unit,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing the dialog and pressing the card's Tamam both go to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        KeywordsCard(keywords, premium, onChange, onUpgrade, onDismiss)
    }
}

/**
 * The image is shown only for a non-null, non-empty imageUrl. kind "ad" gives a muted "REKLAM"
 * label and any other kind gives a brand "DUYURU" label. A non-blank buttonUrl gives an action
 * button plus "Kapat"; otherwise only "Tamam" is shown, and it closes.
 */
@Composable
fun PopupCard(p: Popup, onAction: () -> Unit, onClose: () -> Unit) {
    val c = B.c
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(c.surface),
    ) {
        if (!p.imageUrl.isNullOrEmpty()) {
            NewsImage(
                p.imageUrl,
                Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                900,
            )
        }
        Column(Modifier.padding(22.dp)) {
            Txt(
                if (p.kind == "ad") "REKLAM" else "DUYURU",
                style = Type.label.copy(letterSpacing = 1.5.sp),
                color = if (p.kind == "ad") c.muted else c.brand,
            )
            Txt(p.title, style = Type.headline.copy(fontSize = 22.sp, lineHeight = 28.sp),
                modifier = Modifier.padding(top = 6.dp))
            if (p.body.isNotBlank()) {
                Txt(p.body, style = Type.body, color = c.muted,
                    modifier = Modifier.padding(top = 8.dp))
            }
            if (!p.buttonUrl.isNullOrBlank()) {
                PrimaryButton(
                    p.buttonLabel?.takeIf { it.isNotBlank() } ?: "Detaylar",
                    Modifier.padding(top = 20.dp).fillMaxWidth(),
                    onClick = onAction,
                )
                OutlineButton("Kapat", Modifier.padding(top = 10.dp).fillMaxWidth(), onClick = onClose)
            } else {
                PrimaryButton("Tamam", Modifier.padding(top = 20.dp).fillMaxWidth(), onClick = onClose)
            }
        }
    }
}

@Composable
fun PopupHost(vm: MainViewModel) {
    // The flow is collected only while the lifecycle is at least STARTED; when it holds null, the
    // function returns before any dialog is composed.
    val popup by vm.popup.collectAsStateWithLifecycle()
    val current = popup ?: return
    // Keyed by the popup id, so popupShown runs once per distinct id while this host stays
    // composed; recomposing with the same popup does not report it again, and a new id does.
    LaunchedEffect(current.id) { vm.popupShown(current.id) }

    // Tapping outside or pressing back calls dismissPopup with its default argument, while the
    // action path passes true.
    Dialog(onDismissRequest = { vm.dismissPopup() }) {
        PopupCard(
            current,
            onAction = {
                vm.dismissPopup(true)
                vm.openArticle(News(
                    id = -current.id.toLong(),
                    title = current.title, url = current.buttonUrl,
                    sourceName = if (current.kind == "ad") "Reklam" else null,
                ))
            },
            onClose = { vm.dismissPopup() },
        )
    }
}
