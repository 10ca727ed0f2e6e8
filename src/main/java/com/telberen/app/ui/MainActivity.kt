/*
 * Hosts the Compose app, starts ad consent gathering, and opens any article carried by the
 * launching intent or a later one through MainViewModel.
 */
package com.telberen.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import com.telberen.app.data.Ads

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { HaberApp() }
        // Reklamlar için kullanıcı onayı toplanır.
        Ads.gatherConsent(this)
        // Skipped when restoring from saved state, so recreation such as rotation does not reopen
        // the same article.
        if (savedInstanceState == null) openFromIntent(intent)
    }

    /** Uygulama açıkken gelen intent de haberi açar. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps later reads of intent in step with the article just opened.
        setIntent(intent)
        openFromIntent(intent)
    }

    private fun openFromIntent(intent: Intent?) {
        val article = parseArticle(intent) ?: return
        ViewModelProvider(this)[MainViewModel::class.java].openArticle(article)
        // işlenen haber intent'ten çıkarılır
        intent?.removeExtra(EXTRA_ARTICLE)
    }
}
