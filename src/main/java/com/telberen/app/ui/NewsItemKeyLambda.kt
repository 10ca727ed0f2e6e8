/*
 * Adapts an index-and-item key function to take only the index.
 */
package com.telberen.app.ui

class NewsItemKeyLambda(
    private val key: (Int, NewsItem) -> Any,
    private val items: List<NewsItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])


}
