package com.telberen.app.data

import android.graphics.Bitmap
import android.util.LruCache

/** In-memory LRU of bitmaps keyed by URL (~24MB, sized by byte count). */
object ImageCache {
    private val cache = object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
        // Size counts bitmap bytes, so the 24MB cap bounds memory rather than entry count.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun get(url: String): Bitmap? = cache.get(url)
    fun put(url: String, bmp: Bitmap) { cache.put(url, bmp) }
}
