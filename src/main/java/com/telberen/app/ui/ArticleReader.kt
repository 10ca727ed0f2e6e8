/*
 * Shows a news item full-screen. When its url starts with http, the page loads in an embedded
 * WebView under a top bar with a thin progress line and an error overlay. Otherwise the item's own
 * fields are laid out as scrolling text. WebView callbacks write the remembered loading, progress
 * and failed holders, which the bar and overlay read. The created WebView is also stored so that
 * back navigation, reload and the menu actions can reach it. Helper functions pass links to other
 * apps, the clipboard or the share sheet.
 */
package com.telberen.app.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import com.telberen.app.data.News
import java.util.Locale

private fun hostOf(url: String?): String? = try {
    Uri.parse(url).host?.removePrefix("www.")
} catch (_: Throwable) { null }

@Composable
fun ArticleReader(article: News, onClose: () -> Unit) {
    val c = B.c
    val ctx = LocalContext.current
    // Only urls starting with http (any case, so https too) count as web pages. Anything else,
    // including null, sends the reader to the plain-text layout.
    val url = article.url?.takeIf { it.startsWith("http", ignoreCase = true) }
    // Holds the live WebView once the factory creates it, so that the back handler, refresh
    // button, retry button and menu can act on it. It is null before creation and after release.
    val web = remember { mutableStateOf<WebView?>(null) }
    val progress = remember { mutableFloatStateOf(0f) }
    // Starts true only when there is a page to load, so the progress line is visible from the
    // first frame.
    val loading = remember { mutableStateOf(url != null) }
    val failed = remember { mutableStateOf(false) }
    val menu = remember { mutableStateOf(false) }

    // Okuyucuya açıkken durum çubuğu simgeleri temaya uysun.
    val v = LocalView.current
    // The Unit key runs this once per entry into composition. The current status-bar appearance is
    // saved before being changed and is restored on dispose. If the context is not an Activity,
    // ctrl is null and nothing is touched.
    DisposableEffect(Unit) {
        val window = (v.context as? Activity)?.window
        val ctrl = window?.let { WindowCompat.getInsetsController(it, v) }
        val prev = ctrl?.isAppearanceLightStatusBars
        ctrl?.isAppearanceLightStatusBars = !c.dark
        onDispose { if (prev != null) ctrl?.isAppearanceLightStatusBars = prev }
    }
    // System back first walks the WebView's own history and closes the reader only when there is
    // no earlier page. The on-screen arrow, by contrast, always calls onClose directly.
    BackHandler {
        val w = web.value
        if (url != null && w != null && w.canGoBack()) w.goBack() else onClose()
    }
    // While loading, the bar never drops below 5% so something stays visible at 0 progress. For
    // example, a reported 42 becomes 0.42. The 250 ms tween smooths the jumps between callback
    // updates.
    val p by animateFloatAsState(
        if (loading.value) progress.floatValue.coerceIn(0.05f, 1f) else 1f,
        tween(250), label = "progress",
    )

    Column(Modifier.fillMaxSize().background(c.surface)) {
        // Üst çubuk — ince ilerleme çizgisiyle birlikte.
        Column(Modifier.background(c.surface).statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconBtn(onClick = onClose) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", Modifier.size(24.dp), tint = c.ink)
                }
                Column(Modifier.weight(1f).padding(horizontal = 6.dp)) {
                    // The title falls back from the source name, to the url host, to a fixed
                    // label.
                    Txt(
                        article.sourceName ?: hostOf(url) ?: "Haber",
                        style = Type.title.copy(fontSize = 15.sp),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    // The subtitle prefers the host. Without a url it shows the category name, or
                    // the raw category when the name is empty.
                    Txt(
                        hostOf(url) ?: article.categoryName.ifEmpty { article.category },
                        style = Type.small.copy(fontSize = 12.sp), color = c.muted,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                if (url != null) {
                    // Clears the error state before reloading so the overlay disappears at once,
                    // instead of waiting for onPageStarted.
                    IconBtn(onClick = { failed.value = false; web.value?.reload() }) {
                        Icon(Icons.Filled.Refresh, "Yenile", Modifier.size(22.dp), tint = c.ink)
                    }
                }
                Box {
                    IconBtn(onClick = { menu.value = true }) {
                        Icon(Icons.Filled.MoreVert, "Diğer", Modifier.size(22.dp), tint = c.ink)
                    }
                    DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false },
                        containerColor = c.surface) {
                        // Prefers the WebView's current url, so the actions target the page the
                        // user has navigated to rather than the original link.
                        val cur = web.value?.url ?: url
                        if (cur != null) {
                            DropdownMenuItem(text = { Txt("Tarayıcıda aç", style = Type.body) }, onClick = {
                                menu.value = false
                                openExternal(ctx, cur)
                            })
                            DropdownMenuItem(text = { Txt("Bağlantıyı kopyala", style = Type.body) }, onClick = {
                                menu.value = false
                                copy(ctx, cur)
                            })
                        }
                        // Sharing is offered even without any url; share drops null parts, so only
                        // the title may be sent.
                        DropdownMenuItem(text = { Txt("Paylaş", style = Type.body) }, onClick = {
                            menu.value = false
                            share(ctx, article.title, web.value?.url ?: url)
                        })
                    }
                }
            }
            // Sayfa yüklenirken görünen ince ilerleme çubuğu.
            Box(Modifier.fillMaxWidth().height(3.dp)) {
                // The line is drawn only while loading. Once loading ends, the animated value
                // heading to 1 is never visible.
                if (url != null && loading.value) {
                    Box(Modifier.fillMaxWidth(p).fillMaxHeight().background(c.brand))
                }
            }
            Hairline()
        }

        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (url != null) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            // Turns on JavaScript and DOM storage for the page. File and content
                            // access are switched off, and mixed content uses the compatibility
                            // mode.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            settings.useWideViewPort = true
                            settings.loadWithOverviewMode = true
                            settings.allowFileAccess = false
                            settings.allowContentAccess = false
                            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            settings.setSupportZoom(true)
                            settings.builtInZoomControls = true
                            settings.displayZoomControls = false
                            // Painting the WebView background in the reader's surface colour keeps
                            // a blank page from flashing a different colour before content
                            // arrives.
                            setBackgroundColor(c.surface.toArgb())
                            webViewClient = object : WebViewClient() {
                                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                    // A missing request or scheme returns false, which lets the
                                    // WebView handle the load itself.
                                    val target = request?.url ?: return false
                                    val scheme = target.scheme ?: return false
                                    // For http and https links, returning false keeps navigation
                                    // inside the WebView.
                                    if (scheme.equals("http", true) || scheme.equals("https", true)) return false
                                    // mailto:, tel: vb. harici şemalar sistem uygulamasına devredilir.
                                    return try {
                                        // The new-task flag lets the activity start from a
                                        // possibly non-Activity context. Returning true even when
                                        // the start fails stops the WebView from trying to load a
                                        // scheme it cannot show.
                                        ctx.startActivity(Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                        true
                                    } catch (_: Exception) { true }
                                }

                                override fun onPageStarted(view: WebView?, u: String?, favicon: Bitmap?) {
                                    // A new navigation clears any earlier error, so the overlay
                                    // goes away when a retry starts.
                                    loading.value = true; failed.value = false
                                }

                                override fun onPageFinished(view: WebView?, u: String?) { loading.value = false }

                                override fun onReceivedError(
                                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?,
                                ) {
                                    // Yalnızca ana çerçeveyi etkileyen hatalarda göster.
                                    if (request?.isForMainFrame == true) { loading.value = false; failed.value = true }
                                }
                            }
                            webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                    // WebView reports 0 to 100, which is scaled to the 0 to 1
                                    // fraction the bar width needs. Reaching 100 ends loading here
                                    // as well as in onPageFinished, whichever comes first.
                                    progress.floatValue = newProgress / 100f
                                    if (newProgress >= 100) loading.value = false
                                }
                            }
                            // This is assigned before loadUrl, so the reference is already stored
                            // by the time page callbacks fire.
                            web.value = this
                            loadUrl(url)
                        }
                    },
                    onRelease = { w -> w.stopLoading(); w.destroy(); if (web.value === w) web.value = null },
                )
                // The overlay is drawn after the WebView in the same Box, so it covers the page
                // while failed is true.
                if (failed.value) {
                    Column(
                        Modifier.fillMaxSize().background(c.surface).padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        BrandMark(52.dp, Modifier, c.hairline, c.muted)
                        Txt("Sayfa açılamadı", style = Type.headline, modifier = Modifier.padding(top = 16.dp))
                        Txt("İnternet bağlantını kontrol edip tekrar dene.", style = Type.body, color = c.muted,
                            modifier = Modifier.padding(top = 4.dp))
                        PrimaryButton(
                            "Tekrar dene",
                            Modifier.padding(top = 20.dp).fillMaxWidth(),
                        ) { failed.value = false; web.value?.reload() }
                        OutlineButton(
                            "Tarayıcıda aç",
                            Modifier.padding(top = 10.dp).fillMaxWidth(),
                        ) {
                            // Here url is already known to be non-null because of the enclosing
                            // check.
                            openExternal(ctx, url)
                        }
                    }
                }
            } else {
                TextArticle(article)
            }
        }
    }
}

@Composable
private fun IconBtn(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Gives each icon a 44 dp circular touch target, clipped so the click feedback stays round.
    Box(
        Modifier.size(44.dp).clip(CircleShape).bounceClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** Web bağlantısı olmayan haberi düz metin okuyucuda gösterir. */
@Composable
private fun TextArticle(n: News) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(20.dp),
    ) {
        // The image and its spacer appear only when there is a non-empty image url.
        if (!n.imageUrl.isNullOrEmpty()) {
            NewsImage(
                n.imageUrl,
                Modifier.fillMaxWidth().aspectRatio(1.6f).clip(RoundedCornerShape(14.dp)),
                decodeWidthPx = 900,
            )
            Box(Modifier.height(16.dp))
        }
        // The Turkish locale makes uppercasing follow Turkish rules, so bilim becomes BİLİM with a
        // dotted capital I.
        Txt(
            (n.categoryName.ifEmpty { n.category }).uppercase(Locale("tr", "TR")),
            style = Type.label, color = B.c.brand,
        )
        Txt(n.title, style = Type.display.copy(fontSize = 28.sp, lineHeight = 35.sp), modifier = Modifier.padding(top = 8.dp))
        // A missing or non-positive timestamp gives no relative time.
        val whenTxt = n.createdAt?.takeIf { it > 0L }?.let { timeAgo(it) }
        // Only the parts that are present are joined, so one part appears alone and none gives an
        // empty string, which hides the line.
        val meta = listOfNotNull(n.sourceName, whenTxt).joinToString("  ·  ")
        if (meta.isNotEmpty()) Txt(meta, style = Type.small, color = B.c.muted, modifier = Modifier.padding(top = 10.dp))
        Hairline(Modifier.padding(vertical = 16.dp))
        if (n.summary.isNotEmpty()) {
            Txt(n.summary, style = Type.body.copy(fontSize = 18.sp, lineHeight = 27.sp, fontWeight = FontWeight.Medium))
        }
        if (n.body.isNotEmpty()) {
            Txt(n.body, style = Type.body.copy(fontSize = 17.sp, lineHeight = 27.sp), modifier = Modifier.padding(top = 14.dp))
        }
        // A placeholder message is shown only when both summary and body are empty, so the page is
        // never left blank below the divider.
        if (n.summary.isEmpty() && n.body.isEmpty()) {
            Txt("Bu haber için ayrıntı bulunmuyor.", style = Type.body, color = B.c.muted)
        }
    }
}

private fun openExternal(ctx: Context, url: String) {
    // runCatching swallows any failure to start the activity, so the action silently does nothing.
    // The new-task flag allows starting from a non-Activity context.
    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

private fun copy(ctx: Context, url: String) {
    // The clipboard holds the plain link under a label, and a short toast confirms the copy.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Haber bağlantısı", url))
    Toast.makeText(ctx, "Bağlantı kopyalandı", Toast.LENGTH_SHORT).show()
}

private fun share(ctx: Context, title: String?, url: String?) {
    // The title and url are joined one per line, with null parts dropped. If both are null, the
    // text is empty.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, listOfNotNull(title, url).joinToString("\n"))
    // A chooser is always shown, even when a default sharing app exists. Failures to start it are
    // swallowed.
    runCatching { ctx.startActivity(Intent.createChooser(send, "Paylaş").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
