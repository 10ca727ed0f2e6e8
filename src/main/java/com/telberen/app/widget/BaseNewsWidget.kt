/*
 * Shared app widget provider for the full and compact news widgets. On each update it refreshes
 * news in the background, rebuilds every instance's RemoteViews with build, then tells the
 * collection to reload, which drives NewsWidgetService and its factory. The compact flag picks the
 * widget layout and travels in the service intent so rows use matching item layouts. refreshAll
 * only asks existing instances of both providers to reload their rows.
 */
package com.telberen.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.telberen.app.R
import com.telberen.app.data.Repository
import com.telberen.app.ui.ACTION_OPEN_ARTICLE
import com.telberen.app.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseNewsWidget(private val compact: Boolean) : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        // goAsync keeps the broadcast alive after onUpdate returns; the finally block must call
        // finish or the system treats the receiver as stuck.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A failed refresh is swallowed, so widgets still redraw even when it throws.
                runCatching { Repository(context).refreshNews() }
                for (id in ids) manager.updateAppWidget(id, build(context, id, compact))
                // Makes each factory run onDataSetChanged and reload its rows.
                manager.notifyAppWidgetViewDataChanged(ids, R.id.stack)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        /**
         * Neither fetches news nor rebuilds layouts; a provider with no placed instances is
         * skipped.
         */
        suspend fun refreshAll(context: Context) {
            val m = AppWidgetManager.getInstance(context)
            listOf(NewsWidgetProvider::class.java, NewsCompactWidgetProvider::class.java).forEach { cls ->
                val ids = m.getAppWidgetIds(ComponentName(context, cls))
                if (ids.isNotEmpty()) m.notifyAppWidgetViewDataChanged(ids, R.id.stack)
            }
        }

        internal fun build(context: Context, widgetId: Int, compact: Boolean): RemoteViews {
            val layout = if (compact) R.layout.widget_news_compact else R.layout.widget_news
            val rv = RemoteViews(context.packageName, layout)

            // Intents that differ only in extras count as equal, so each
            // instance needs a distinct data Uri (and carries compact so the
            // factory knows which item layout to inflate).
            val svc = Intent(context, NewsWidgetService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(EXTRA_COMPACT, compact)
            // toUri encodes the extras, including the widget id, into the string, so each instance
            // gets its own data Uri.
            svc.data = Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME))
            rv.setRemoteAdapter(R.id.stack, svc)
            rv.setEmptyView(R.id.stack, R.id.widget_empty)

            // One template PendingIntent for all items; each row fills in the article
            // (mutable → fill-in extras are allowed).
            val open = Intent(context, MainActivity::class.java)
                .setAction(ACTION_OPEN_ARTICLE)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            rv.setPendingIntentTemplate(
                R.id.stack,
                PendingIntent.getActivity(
                    context, 1, open,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            )
            // The header opens the app with no article; distinct request codes and intents keep it
            // apart from the row template.
            rv.setOnClickPendingIntent(
                R.id.widget_header,
                PendingIntent.getActivity(
                    context, 0, Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            return rv
        }
    }
}
