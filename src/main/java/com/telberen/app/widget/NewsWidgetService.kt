/*
 * Binds widget collection requests to a NewsWidgetFactory, reading the compact flag from the
 * intent and defaulting to full rows.
 */
@file:JvmName("NewsWidgetServiceKt")

package com.telberen.app.widget

import android.content.Intent
import android.widget.RemoteViewsService

const val EXTRA_COMPACT = "compact"

class NewsWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        NewsWidgetFactory(applicationContext, intent.getBooleanExtra(EXTRA_COMPACT, false))
}
