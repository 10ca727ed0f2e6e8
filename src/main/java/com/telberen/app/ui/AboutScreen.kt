/*
 * Renders the About screen as a lazy column of sections fed by the view model's about state, which
 * is requested when the screen enters composition. Sections that need loaded data show a loading
 * text or leave themselves out while that state is null or empty. Contact, AppDetails, Privacy and
 * Licence go through Block, which adds a divider and label and passes a fixed index to staggered.
 * Links open through the platform URI handler, and the ad privacy entry calls into Ads.
 */
package com.telberen.app.ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telberen.app.BuildConfig
import com.telberen.app.data.About
import com.telberen.app.data.Ads

@Composable
fun AboutScreen(vm: MainViewModel) {
  // about may be null, so every section below reads it only through safe calls or after a null
  // check.
  val about by vm.about.collectAsStateWithLifecycle()
  val uri = LocalUriHandler.current
  val c = B.c

  // With the Unit key this runs once each time the screen enters composition, not on
  // recomposition; leaving and returning calls loadAbout again.
  LaunchedEffect(Unit) { vm.loadAbout() }

  LazyColumn(
    Modifier.fillMaxSize(),
    contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 28.dp),
  ) {
    item { Header(c) }
    item { Contact(c, about, uri) }
    item { AppDetails(c, about) }
    item { Privacy(c, uri) }
    item { Footer(c) }
    // Licence is composed only when licence or noWarranty has non-blank text; otherwise this item
    // renders nothing.
    item {
      if (!about?.licence.isNullOrBlank() || !about?.noWarranty.isNullOrBlank()) Licence(c, about, uri)
    }
    item { Closing(c) }
  }
}

@Composable
private fun Block(title: String, index: Int, content: @Composable () -> Unit) {
  // The 20 dp top padding sits above the Hairline, so it separates each block from the one before
  // it.
  Column(Modifier.fillMaxWidth().padding(top = 20.dp).staggered(index)) {
    Hairline()
    SectionLabel(title, Modifier.padding(top = 16.dp, bottom = 10.dp))
    content()
  }
}

@Composable
private fun Header(c: BrandColors) {
  Column(Modifier.statusBarsPadding().padding(top = 24.dp).staggered(0)) {
    Wordmark(markSize = 30.dp, color = c.ink)
    Txt("Hakkında", Type.display, Modifier.padding(top = 18.dp))
  }
}

@Composable
private fun Contact(c: BrandColors, about: About?, uri: UriHandler) = Block("İletişim", 1) {
  val mail = about?.contactEmail
  // A null email is shown as still loading; once present it becomes a mailto link in the brand
  // color.
  if (mail == null) Txt("Yükleniyor…", Type.body, color = c.muted)
  else Txt(mail, Type.body, Modifier.bounceClick { uri.openUri("mailto:$mail") }, c.brand)
  about?.privacyUrl?.let { url ->
    Txt("Gizlilik politikası", Type.body, Modifier.padding(top = 8.dp).bounceClick { uri.openUri(url) }, c.brand)
  }
}

@Composable
private fun AppDetails(c: BrandColors, about: About?) = Block("Uygulama", 2) {
  Txt("Sürüm ${BuildConfig.VERSION_NAME}", Type.body)
  // isNullOrEmpty is false for both a null about and an empty list, so the !! on the next line
  // cannot throw.
  if (!about?.publishers.isNullOrEmpty()) {
    Txt("Yayıncılar: " + about!!.publishers.joinToString(", "), Type.small, Modifier.padding(top = 8.dp), c.muted)
  }
  if (!about?.aggregators.isNullOrEmpty()) {
    // Aggregators are listed by their name field, e.g. two entries named A and B give "Kaynaklar:
    // A, B".
    Txt("Kaynaklar: " + about!!.aggregators.joinToString(", ") { it.name }, Type.small, Modifier.padding(top = 4.dp), c.muted)
  }
}

@Composable
private fun Privacy(c: BrandColors, uri: UriHandler) = Block("Gizlilik", 3) {
  val required by Ads.privacyOptionsRequired.collectAsStateWithLifecycle()
  // If the context is not an Activity, the ad privacy link stays hidden even when Ads reports it
  // is required.
  val activity = LocalContext.current as? Activity
  Txt(
    "Adın, yaşın, cinsiyetin ve konuların bu telefonda saklanır; sunucuya yalnızca sana uygun haberleri seçmek için gönderilir.",
    Type.small, color = c.muted,
  )
  if (required && activity != null) {
    Txt("Reklam gizlilik seçenekleri", Type.body, Modifier.padding(top = 8.dp).bounceClick { Ads.showPrivacyOptions(activity) }, c.brand)
  }
}

@Composable
private fun Footer(c: BrandColors) {
  Txt(
    "Haber Ajansı · Sürüm ${BuildConfig.VERSION_NAME}",
    Type.small, Modifier.fillMaxWidth().padding(top = 24.dp), c.muted, textAlign = TextAlign.Center,
  )
}

@Composable
private fun Licence(c: BrandColors, about: About?, uri: UriHandler) = Block("Lisans", 5) {
  // Each text appears only when non-blank, the same test AboutScreen uses; noWarranty keeps its 8
  // dp top padding even when licence is absent.
  about?.licence?.takeIf { it.isNotBlank() }?.let { Txt(it, Type.small, color = c.muted) }
  about?.noWarranty?.takeIf { it.isNotBlank() }?.let { Txt(it, Type.small, Modifier.padding(top = 8.dp), c.muted) }
}

@Composable
private fun Closing(c: BrandColors) {
  Column(Modifier.fillMaxWidth().padding(top = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    BrandMark(40.dp)
    Txt("Haberin akışı, cebinde.", Type.small, Modifier.padding(top = 10.dp), c.muted)
  }
}
