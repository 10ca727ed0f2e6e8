/*
 * Feeds WebView load progress into Compose state, as a 0–1 fraction plus a still-loading flag.
 */
package com.telberen.app.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

class ArticleChromeClient(
    private val progress: MutableFloatState,
    private val loading: MutableState<Boolean>,
) : WebChromeClient() {
    override fun onProgressChanged(v: WebView, newProgress: Int) {
        // Example: 40 becomes 0.4 with loading true; 100 clears loading.
        progress.floatValue = newProgress / 100f; loading.value = newProgress < 100
    }
}
