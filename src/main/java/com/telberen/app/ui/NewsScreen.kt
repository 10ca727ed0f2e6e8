/*
 * Renders the news feed as a pull-to-refresh list built from MainViewModel flows plus the premium
 * flag from Billing. The visible list is derived in stages: pick the feed, apply the category
 * filter, cap it at the shown count, then slot ad entries in for non-premium users. The first list
 * entry, when it is a story, gets the large hero card; later stories get compact rows, and ad
 * entries become native ad cards. Paging takes two steps: the bottom button calls vm.showMore and
 * raises the local count only in its callback, while a refresh clears AdCache and resets the
 * count.
 */
package com.telberen.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.data.Billing
import com.telberen.app.data.News
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Bir seferde açılan haber adedi.
private const val PAGE = 10

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsScreen(vm: MainViewModel) {
    val news by vm.news.collectAsStateWithLifecycle()
    val selected by vm.selected.collectAsStateWithLifecycle()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val profile by vm.profile.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    val premium by Billing.premium.collectAsStateWithLifecycle()
    // Saved with rememberSaveable, so the filter survives configuration changes; a refresh resets
    // count but leaves this filter as it is.
    var filter by rememberSaveable { mutableStateOf<String?>(null) } // seçili kategori süzgeci; null = hepsi
    // Ek sayfa yüklendiyse akış `more` listesinden, yoksa ilk yükten gelir.
    val more by vm.more.collectAsStateWithLifecycle()
    val hasMore by vm.hasMore.collectAsStateWithLifecycle()
    val loadingMore by vm.loadingMore.collectAsStateWithLifecycle()
    // Also saveable, so after recreation the list reopens at the same length rather than falling
    // back to PAGE.
    var count by rememberSaveable { mutableStateOf(PAGE) } // gösterilen haber adedi
    // Once vm.more is non-null it replaces the initial news list entirely; the two lists are never
    // merged here.
    val feed = more ?: news
    // Süzgeç tüm akışa uygulanır.
    val filtered = remember(feed, filter) { feed.filter { filter == null || it.category == filter } }
    // Yalnız ilk {count} haber gösterilir.
    val shown = remember(filtered, count) { filtered.take(count) }
    // Standart kullanıcıda reklam yuvaları akışın firstAdSlots sıralarına oturur.
    val items = remember(shown, premium) {
        // The slot check runs before each story is added, and size counts ads already inserted, so
        // each ad's slot equals its list index; if firstAdSlots held 3, three stories come first,
        // the ad lands at index 3 with key "ad_3", and no ad can follow the last story.
        buildList<NewsItem> {
            shown.forEach { n ->
                if (!premium && size in firstAdSlots) add(NewsItem.Ad(size))
                add(NewsItem.Story(n))
            }
        }
    }
    // Gösterilmeyen süzgeçli haber varsa ya da sunucuda daha fazlası olabilirse düğme çıkar.
    val canMore = filtered.size > count || (hasMore && feed.size >= PAGE)
    // Kullanıcının seçtiği kategoriler; hızlı süzgeç çiplerinde kullanılır.
    val myCategories = ui.categories.filter { it.slug in selected }
    val c = B.c
    val pull = rememberPullToRefreshState()
    // Yenilemede reklam önbelleği boşalır ve gösterilen adet başa döner.
    val onRefresh: () -> Unit = { AdCache.clear(); count = PAGE; vm.refresh() }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
        state = pull,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pull,
                isRefreshing = refreshing,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
                containerColor = c.surface,
                color = c.brand,
            )
        },
    ) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            // Üst blok: tarih ve profildeki adla karşılama.
            item {
                Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 10.dp)) {
                    Txt("📰 " + todayLabel(), Type.label, color = B.c.muted)
                    Txt(
                        profile?.firstName?.let { "İyi günler, $it!" } ?: "İyi günler!",
                        Type.headline, Modifier.padding(top = 16.dp),
                    )
                }
            }
            item { Txt("Bugün", Type.title, Modifier.padding(16.dp), B.c.muted) }
            // Hızlı süzgeç: yalnız seçilen kategoriler; seçili çipe yeniden dokununca süzgeç kalkar.
            item {
                LazyRow(
                    modifier = Modifier.padding(top = 12.dp),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The "f_" prefix keeps the chip keys apart from other keys on this screen;
                    // category slugs must be unique within the row.
                    items(myCategories, key = { "f_" + it.slug }) { cat ->
                        val slug = cat.slug
                        Tab(cat.name, filter == slug) {
                            // Tapping the active chip clears the filter back to null, meaning all
                            // categories; tapping any other chip switches to it.
                            filter = if (filter == slug) null else slug
                        }
                    }
                }
            }
            // This also fires when the filter matches nothing in the loaded feed, not only when
            // the feed itself is empty.
            if (shown.isEmpty()) item { EmptyNews(refreshing) }
            // Stories are keyed by news id, so ids must be unique in the shown list because
            // LazyColumn rejects duplicate keys; ad keys come from their slot index.
            itemsIndexed(items, key = { _, it -> if (it is NewsItem.Story) it.news.id else "ad_${(it as NewsItem.Ad).slot}" }) { i, it ->
                when (it) {
                    is NewsItem.Ad -> NativeAdCard(it.slot, Modifier.padding(horizontal = 16.dp))
                    is NewsItem.Story -> {
                        val n = it.news
                        // The hero layout depends on the list index rather than the story, so if
                        // an ad occupies index 0, every story is drawn with the compact row.
                        if (i == 0) HeroStory(n) { vm.openArticle(n) } else Story(n) { vm.openArticle(n) }
                    }
                }
            }
            // Liste sonunda "Daha fazla haber": bir sonraki {PAGE} kadarını açar;
            // beklerken düğmenin yerinde gösterge döner ve tıklama yok sayılır.
            if (canMore && shown.isNotEmpty()) item(key = "more") {
                // Hidden whenever the current list is empty, even if more pages exist. The
                // callback hands the current count, PAGE and the active filter to the view model,
                // so the filter decides how many further stories are needed.
                MoreButton(loading = loadingMore, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
                    // The count grows by PAGE once the next page is ready.
                    vm.showMore(count, PAGE, filter) { count += PAGE }
                }
            }
        }
    }
}

// Altta "Daha fazla haber" düğmesi: beklerken döner, tıklamayı yok sayar.
@Composable
internal fun MoreButton(loading: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = B.c
    val shape = RoundedCornerShape(16.dp)
    // bounceClick is disabled while loading, so repeated taps cannot queue extra showMore calls
    // during a fetch.
    Box(
        modifier
            .height(52.dp)
            .bounceClick(enabled = !loading, onClick = onClick)
            .clip(shape)
            .border(1.5.dp, c.brand.copy(alpha = 0.6f), shape),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label in place, and the fixed 52dp height keeps the button from
        // changing size.
        if (loading) {
            CircularProgressIndicator(Modifier.size(24.dp), color = c.brand, strokeWidth = 3.dp)
        } else {
            Txt("Daha fazla haber", Type.title.copy(fontSize = 16.sp), color = c.brand)
        }
    }
}

// Bugünün tarihi ("5 Temmuz, Salı").
private fun todayLabel(): String =
    SimpleDateFormat("d MMMM, EEEE", Locale("tr", "TR")).format(Date())

// Hap biçimli sekme: seçiliyken zemin 250ms içinde marka rengine geçer.
@Composable
private fun Tab(label: String, selected: Boolean, onClick: () -> Unit) {
    val c = B.c
    // The colour target changes on each toggle, and the 250ms tween animates from whatever colour
    // is current, so fast taps do not jump.
    val bg by animateColorAsState(
        if (selected) c.brand else Color.Transparent, tween(250), label = "pillBg",
    )
    Txt(
        label,
        Type.title.copy(fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium),
        Modifier.clip(RoundedCornerShape(12.dp)).background(bg).bounceClick(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        if (selected) Color.White else c.muted,
    )
}

@Composable
private fun LiveTag() {
    // Both animations share one infinite transition: the dot's alpha pulses from 0.2 to 1 and back
    // every 800ms, and the ring scale restarts from 1 to 2.2 every 1600ms.
    val t = rememberInfiniteTransition("live")
    val a by t.animateFloat(0.2f, 1f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "a")
    val ring by t.animateFloat(1f, 2.2f, infiniteRepeatable(tween(1600)), label = "ring")
    val red = B.c.brand
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Genişleyip sönen halka + yanıp sönen nokta.
        Box(Modifier.size(18.dp), contentAlignment = Alignment.Center) {
            Box(
                Modifier.size(8.dp)
                    .graphicsLayer { scaleX = ring; scaleY = ring; alpha = (2.2f - ring) / 1.2f * 0.5f }
                    .background(red, CircleShape),
            )
            Box(Modifier.size(9.dp).alpha(a).background(red, CircleShape))
        }
        Txt("CANLI", Type.label.copy(letterSpacing = 1.5.sp), Modifier.padding(start = 4.dp), color = B.c.brand)
    }
}

@Composable
private fun EmptyNews(refreshing: Boolean) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 64.dp)
            .staggered(3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandMark(56.dp, Modifier, B.c.hairline, B.c.muted)
        Txt(
            if (refreshing) "Haberler getiriliyor…" else "Henüz haber yok",
            Type.headline,
            Modifier.padding(top = 18.dp),
        )
        Txt(
            "Yeni haberler geldikçe burada görünür. Aşağı çekerek yenileyebilirsin.",
            Type.body,
            Modifier.padding(top = 6.dp),
            color = B.c.muted,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun HeroStory(n: News, onOpen: () -> Unit) {
    Column(Modifier.fillMaxWidth().bounceClick(onClick = onOpen).padding(horizontal = 20.dp, vertical = 18.dp)) {
        // The image and its spacer are skipped for a null or empty URL, so the category label then
        // sits at the top of the card.
        if (!n.imageUrl.isNullOrEmpty()) {
            NewsImage(n.imageUrl, Modifier.fillMaxWidth().aspectRatio(1.6f).clip(RoundedCornerShape(14.dp)), decodeWidthPx = 900)
            Spacer(Modifier.height(14.dp))
        }
        CategoryLabel(n)
        // Long titles are cut after four lines and summaries after three, with an ellipsis, so the
        // hero card's height stays bounded.
        Txt(n.title, Type.display.copy(fontSize = 25.sp, lineHeight = 31.sp), Modifier.padding(top = 6.dp), maxLines = 4, overflow = TextOverflow.Ellipsis)
        if (n.summary.isNotEmpty()) {
            Txt(n.summary, Type.body, Modifier.padding(top = 8.dp), color = B.c.muted, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Meta(n, Modifier.padding(top = 12.dp))
    }
    Hairline(Modifier.padding(horizontal = 20.dp))
}

@Composable
private fun Story(n: News, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().bounceClick(onClick = onOpen).padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike the hero card, the row always reserves the 104×78dp thumbnail and passes imageUrl
        // through even when it is null or empty.
        NewsImage(n.imageUrl, Modifier.size(104.dp, 78.dp).clip(RoundedCornerShape(12.dp)))
        Column(Modifier.weight(1f)) {
            CategoryLabel(n)
            Txt(n.title, Type.headline.copy(fontSize = 17.sp, lineHeight = 23.sp), Modifier.padding(top = 3.dp), maxLines = 3, overflow = TextOverflow.Ellipsis)
            Meta(n, Modifier.padding(top = 6.dp))
        }
        Icon(Icons.Filled.KeyboardArrowRight, null, Modifier.size(22.dp), tint = B.c.muted)
    }
    Hairline(Modifier.padding(horizontal = 20.dp))
}

@Composable
private fun CategoryLabel(n: News) {
    // Sponsorlu haberde kategori yerine "REKLAM" yazar.
    if (n.sponsored) {
        Txt("REKLAM", Type.label.copy(letterSpacing = 1.5.sp), color = B.c.muted)
    } else {
        // An empty categoryName falls back to the raw category value. Uppercasing with the Turkish
        // locale maps i to İ and ı to I, as Turkish spelling requires.
        Txt((n.categoryName.ifEmpty { n.category }).uppercase(Locale("tr", "TR")), Type.label, color = B.c.brand)
    }
}

@Composable
private fun Meta(n: News, modifier: Modifier) {
    // The source and the relative time are each optional: a null sourceName or a createdAt of 0 or
    // less drops that part. With both missing, nothing is drawn, so no empty text line takes up
    // space.
    val parts = listOfNotNull(
        n.sourceName?.let { if (n.sponsored) "Sponsor: $it" else it },
        n.createdAt.takeIf { it > 0 }?.let { timeAgo(it) },
    )
    if (parts.isNotEmpty()) {
        // With both parts present this reads as, say, "Source  ·  <timeAgo result>", and sponsored
        // items show "Sponsor: Source" instead.
        Txt(parts.joinToString("  ·  "), Type.small, modifier, color = B.c.muted)
    }
}

/** Akış kalemi: haber ya da native reklam yuvası. */
sealed interface NewsItem {
    /**
     * Equality comes from the wrapped News, and the list key uses only its id.
     */
    data class Story(val news: News) : NewsItem
    /**
     * slot is the index the ad held in the list when it was built, so it also serves as its key
     * and as the value passed to NativeAdCard.
     */
    data class Ad(val slot: Int) : NewsItem
}
