package com.telberen.app.widget

import android.content.Context

/** Full widget: category badge + title + source/time per item. */
class NewsWidgetProvider : BaseNewsWidget(compact = false) {
    companion object {
        // Refreshes both the full and the compact widgets.
        suspend fun refresh(context: Context) = BaseNewsWidget.refreshAll(context)
    }
}
