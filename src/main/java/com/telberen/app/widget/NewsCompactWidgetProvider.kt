package com.telberen.app.widget

/** Compact widget: category label + title per item, no source/time line. */
class NewsCompactWidgetProvider : BaseNewsWidget(true)
