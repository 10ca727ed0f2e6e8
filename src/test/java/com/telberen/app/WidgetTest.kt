/*
 * Seeds the store with three items, registers both providers with the shadow widget manager,
 * builds a full and a compact NewsWidgetFactory, and inflates their rows to check the label, title
 * and meta texts. It then takes the first row's fill-in intent out of platform internals, merges
 * it into an activity intent, launches MainActivity and waits for that item's body. The second
 * test compares hand-kept R constants with the ids found by name.
 */
package com.telberen.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.telberen.app.data.News
import com.telberen.app.data.Store
import com.telberen.app.ui.MainActivity
import com.telberen.app.widget.BaseNewsWidget
import com.telberen.app.widget.NewsCompactWidgetProvider
import com.telberen.app.widget.NewsWidgetFactory
import com.telberen.app.widget.NewsWidgetProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Both home-screen widgets, and a row opening its article; the checked-in R ids match the resource table. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule val rule = AppRule()

    private val news = listOf(
        News(1, "Birinci haber", body = "Birinci gövde.", category = "spor", categoryName = "Spor", sourceName = "Anka Haber", createdAt = System.currentTimeMillis()),
        News(2, "Reklam haberi", category = "spor", sourceName = "Reklamveren", sponsored = true),
        News(3, "Engelli kaynaktan", category = "spor", sourceName = "Ege Gazetesi"),
    )

    @Test fun providersFillRowsAndARowOpensItsArticle() {
        TestServer.server
        withStore { clearAll(); setRecent(news); setOnboarded(true); markPopupSeen(7); markPopupSeen(8) }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.createWidget(NewsWidgetProvider::class.java, R.layout.widget_news)
        widgets.createWidget(NewsCompactWidgetProvider::class.java, R.layout.widget_news_compact)

        // There is one factory per layout, and onDataSetChanged is called by hand before count or
        // getViewAt, as a widget host would call it first.
        val full = NewsWidgetFactory(app, false).apply { onDataSetChanged() }
        val compact = NewsWidgetFactory(app, true).apply { onDataSetChanged() }
        // All three seeded items become rows, including the sponsored one.
        assertEquals(3, full.count)
        // As the widget host applies collection rows (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD).
        val rowViews = full.getViewAt(0).also { RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(it, 2) }
        val row = rowViews.apply(app, FrameLayout(app))
        // The label is expected in capitals, though neither the item's category nor its
        // categoryName is.
        assertEquals("SPOR", row.findViewById<TextView>(R.id.item_cat).text.toString())
        assertEquals("Birinci haber", row.findViewById<TextView>(R.id.item_title).text.toString())
        // createdAt is the current time, so after the source name the meta line ends with the
        // factory's text for a fresh item.
        assertEquals("Anka Haber  ·  az önce", row.findViewById<TextView>(R.id.item_meta).text.toString())
        // Compact row 1 holds the sponsored item, whose label reads REKLAM rather than its
        // category.
        assertEquals("REKLAM", compact.getViewAt(1).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.item_cat).text.toString())

        // The row's fill-in intent, merged into the provider's template, opens the article.
        val response = row.getTag(Class.forName("com.android.internal.R\$id").getField("fillInIntent").getInt(null))
        // The tag at the internal fillInIntent id holds a response object, and its intent sits in
        // the private mFillIntent field.
        val fillIn = response.javaClass.getDeclaredField("mFillIntent").apply { isAccessible = true }.get(response) as Intent
        val template = Intent(app, MainActivity::class.java).setAction("com.telberen.app.OPEN_ARTICLE")
        // With flags 0, fields the template already sets, such as action and component, are kept,
        // and the row's extras are merged in.
        template.fillIn(fillIn, 0)
        ActivityScenario.launch<MainActivity>(template)
        // Item 1's body on screen shows that row 0 opened its own article.
        rule.waitForText("Birinci gövde.")
    }

    @Test fun checkedInIdsMatchTheResourceTable() {
        val res = app.resources
        // Each constant must equal the id found by name; style names use dots where the R field
        // uses underscores.
        for ((id, type, name) in listOf(
            Triple(R.string.app_name, "string", "app_name"), Triple(R.layout.widget_news, "layout", "widget_news"),
            Triple(R.id.stack, "id", "stack"), Triple(R.drawable.bg_kultur_sanat, "drawable", "bg_kultur_sanat"),
            Triple(R.style.Theme_Haber, "style", "Theme.Haber"), Triple(R.xml.news_widget_info, "xml", "news_widget_info"),
        )) assertEquals(name, id, res.getIdentifier(name, type, app.packageName))
        assertEquals("Haber Ajansı", app.getString(R.string.app_name))
    }
}
