package com.telberen.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telberen.app.data.News
import kotlinx.serialization.json.Json

/** Deep link that reopens an article. The article travels as a JSON extra;
 *  setData(haber://news/<id>) gives each article's Intent its own identity. */
const val ACTION_OPEN_ARTICLE = "com.telberen.app.OPEN_ARTICLE"
const val EXTRA_ARTICLE = "com.telberen.app.ARTICLE"
/**
 * ignoreUnknownKeys lets an extra written with extra fields still decode rather than fail.
 */
private val json = Json { ignoreUnknownKeys = true }

/** Builds the "open this article" Intent. */
fun articleIntent(context: Context, n: News) =
    Intent(context, MainActivity::class.java).apply {
        action = ACTION_OPEN_ARTICLE
        // Without a distinct data URI, Intents differing only in extras compare equal, so
        // PendingIntents for different articles would collide.
        data = Uri.parse("haber://news/${n.id}")
        putExtra(EXTRA_ARTICLE, json.encodeToString(News.serializer(), n))
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, which receives the Intent
        // through onNewIntent instead of a new instance.
        addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
    }

/** JSON of an article, using the same serialization as EXTRA_ARTICLE. */
fun articleJson(n: News): String = json.encodeToString(News.serializer(), n)

/** Null for ordinary launches, or when the extra is missing/corrupt. */
fun parseArticle(intent: Intent?): News? =
    intent?.getStringExtra(EXTRA_ARTICLE)
        ?.let { runCatching { json.decodeFromString(News.serializer(), it) }.getOrNull() }
