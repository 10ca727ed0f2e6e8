package com.telberen.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun AboutScreen(vm: MainViewModel) {
  val about by vm.about.collectAsStateWithLifecycle()
  val uri = LocalUriHandler.current
  val c = B.c

  // Keyed on Unit, this runs once each time the screen enters composition, not on every
  // recomposition.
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
    item {
      // A null about makes both checks true, so the licence block is hidden until text arrives.
      // The item itself is always added and may render empty.
      if (!about?.licence.isNullOrBlank() || !about?.noWarranty.isNullOrBlank()) Licence(c, about, uri)
    }
    item { Closing(c) }
  }
}

@Composable
private fun Block(title: String, index: Int, content: @Composable () -> Unit) {
  Column(Modifier.fillMaxWidth().padding(top = 20.dp).staggered(index)) {
    Hairline()
    SectionLabel(title, Modifier.padding(top = 16.dp, bottom = 10.dp))
    content()
  }
}
