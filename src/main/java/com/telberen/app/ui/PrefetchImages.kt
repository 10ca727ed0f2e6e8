/*
 * Downloads uncached news images in parallel on the IO dispatcher and returns once every download
 * has finished.
 */
package com.telberen.app.ui

import com.telberen.app.data.HaberApi
import com.telberen.app.data.ImageCache
import com.telberen.app.data.News
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun prefetchImageBatch(list: List<News>, width: Int) = coroutineScope {
    // URLs that are null, empty or already cached are skipped, and fetches returning null are not
    // cached.
    list.mapNotNull { it.imageUrl?.takeIf { u -> u.isNotEmpty() && ImageCache.get(u) == null } }
        .map { u -> launch(Dispatchers.IO) { HaberApi.fetchBitmap(u, width)?.let { ImageCache.put(u, it) } } }
        .forEach { it.join() }
}
