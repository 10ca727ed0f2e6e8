package com.telberen.app.ui

/**
 * Every index maps to the same null content type, so all items share one type.
 */
class NewsItemTypeLambda(private val items: List<NewsItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index] // the item is fetched, but the default content type is always null
        return null
    }


}
