@file:JvmName("NewsWidgetServiceKt")

package com.telberen.app.widget

const val EXTRA_COMPACT = "compact"
