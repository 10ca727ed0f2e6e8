/*
 * Supplies rows for a news widget's stack view. onDataSetChanged loads up to ten items into items,
 * which getCount, getViewAt and getItemId then read; the provider's notify call triggers that
 * reload. Each row gets a fill-in intent carrying the article as JSON for the provider's click
 * template.
 */
package com.telberen.app.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.telberen.app.R
import com.telberen.app.data.News
import com.telberen.app.data.Store
import com.telberen.app.ui.EXTRA_ARTICLE
import com.telberen.app.ui.articleJson
import com.telberen.app.ui.timeAgo
import kotlinx.coroutines.runBlocking
import java.util.Locale

class NewsWidgetFactory(private val ctx: Context, private val compact: Boolean) : RemoteViewsService.RemoteViewsFactory {

    private var items: List<News> = emptyList()

    override fun onCreate() {}

    // Runs on a binder thread → blocking fetch is fine here.
    override fun onDataSetChanged() {
        // Any failure leaves the list empty, so the host shows the empty view set by the provider.
        items = runCatching {
            runBlocking { Store(ctx).visibleRecentNow() }
        }.getOrDefault(emptyList()).take(MAX_ITEMS)
    }

    override fun onDestroy() { items = emptyList() }

    override fun getCount() = items.size

    override fun getViewAt(position: Int): RemoteViews {
        val layout = if (compact) R.layout.widget_news_item_compact else R.layout.widget_news_item
        val rv = RemoteViews(ctx.packageName, layout)
        // A position past the list yields a blank row instead of throwing.
        val n = items.getOrNull(position) ?: return rv

        // The Turkish locale uppercases i to İ; an empty categoryName falls back to category.
        val cat = if (n.sponsored) "REKLAM" else (n.categoryName.ifEmpty { n.category }).uppercase(Locale("tr", "TR"))
        rv.setTextViewText(R.id.item_cat, cat)
        rv.setTextViewText(R.id.item_title, n.title)
        if (!compact) {
            // Example: source "AA" with createdAt 0 gives just "AA"; the relative time is added
            // only for positive timestamps.
            rv.setTextViewText(
                R.id.item_meta,
                listOfNotNull(n.sourceName, n.createdAt.takeIf { it > 0 }?.let { timeAgo(it) })
                    .joinToString("  ·  ")
            )
        }

        // Fill-in intent resolved against the template PendingIntent in the provider.
        rv.setOnClickFillInIntent(
            R.id.item_root,
            Intent().putExtra(EXTRA_ARTICLE, articleJson(n))
        )
        return rv
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount() = 1
    /**
     * Falls back to the position when no item exists at that index.
     */
    override fun getItemId(position: Int): Long = items.getOrNull(position)?.id ?: position.toLong()
    override fun hasStableIds(): Boolean = true

    private companion object {
        const val MAX_ITEMS = 10
    }
}
