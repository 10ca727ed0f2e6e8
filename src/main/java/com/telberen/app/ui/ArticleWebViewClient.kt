/*
 * Keeps http and https links inside the WebView, sends other schemes to the system, and reports
 * page start, finish and main-frame failure through Compose state.
 */
package com.telberen.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class ArticleWebViewClient(
    private val ctx: Context,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(v: WebView, r: WebResourceRequest): Boolean {
        val u = r.url
        return when (u.scheme) {
            "http", "https" -> false
            else -> {
                // Errors such as a missing handler are swallowed; returning true still stops the
                // WebView loading the link.
                runCatching {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, u).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }; true // non-web schemes are handed to the OS
            }
        }
    }

    override fun onPageStarted(v: WebView, u: String, f: Bitmap?) {
        // Each new page clears an earlier failure.
        loading.value = true; failed.value = false
    }

    override fun onPageFinished(v: WebView, u: String) {
        loading.value = false
    }

    override fun onReceivedError(v: WebView, r: WebResourceRequest, e: WebResourceError) {
        // Only main-frame errors count; a failed image or script leaves the page usable.
        if (r.isForMainFrame) { failed.value = true; loading.value = false }
    }
}
